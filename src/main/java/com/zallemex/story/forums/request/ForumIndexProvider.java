/*
 * Loads pages of the forum home screen. Each request sends the paging start key. Each response
 * appends its "list" entries to posts as ForumTopic objects, and appends "adList" entries to ads
 * as ForumLink objects until eight ads are held. Because parsing only appends, pages accumulate
 * until clearAllData empties both lists. isEmpty looks at posts only.
 */
package com.zallemex.story.forums.request;

import android.support.v4.util.ArrayMap;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.forums.model.ForumLink;
import com.zallemex.story.forums.model.ForumTopic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页论坛接口
 */
public class ForumIndexProvider extends SignedDataProvider implements IPageDataProvider {

    public List<ForumTopic> getPosts() {
        return posts;
    }

    /**
     * Grows with every parsed page; only clearAllData resets it.
     */
    private List<ForumTopic> posts = new ArrayList<>();

    /**
     * 广告
     */
    private List<ForumLink> ads = new ArrayList<>();

    @Override
    protected int getApiType() {
        return 3;
    }

    /**
     * 解析服务器数据
     */
    @Override
    protected void parseResponseData(JSONObject httpResponseJson) {

        JSONArray listArray = JSONUtils.getJSONArray("list", httpResponseJson);
        // Each array item becomes one ForumTopic, so an empty or absent list adds nothing.
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject item = JSONUtils.getJSONObject(i, listArray);
            ForumTopic ft = new ForumTopic();
            ft.parse(item);
            posts.add(ft);
        }

        JSONArray adArray = JSONUtils.getJSONArray("adList", httpResponseJson);
        for (int i = 0; i < adArray.length(); i++) {
            JSONObject item = JSONUtils.getJSONObject(i, adArray);
            ForumLink fl = new ForumLink();
            fl.parse(item);
            // The cap counts ads already held from earlier pages. For example, with five ads per
            // page, the first page adds five, the second adds three, and later pages add none
            // until clearAllData. Every ad item is still parsed before this check.
            if (ads.size() < 8) {
                ads.add(fl);
            }
        }
    }

    /**
     * 设置请求参数
     * 添加startKey用于分页加载
     */
    @Override
    protected void buildRequestParams(String path, ArrayMap requestParams) {
        // getStartKey comes from the superclass. It is put before the superclass call so the
        // superclass sees it when it runs.
        requestParams.put("startKey", getStartKey());
        super.buildRequestParams(path, requestParams);
    }

    @Override
    public boolean isEmpty() {
        // Only topics count: a page that brought ads but no topics still reads as empty.
        return posts.isEmpty();
    }

    /**
     * 清空数据的回调
     */
    @Override
    protected void clearAllData() {
        ads.clear();
        posts.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.1/forums/index.html", 1, listener);
    }


}
