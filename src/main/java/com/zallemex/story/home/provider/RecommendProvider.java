/*
 * Loads the recommendation page. The top-level response fills a MomRecommendModel, each element of
 * its data array becomes a RecommendedStory appended to items, and a small tab table is derived
 * from how many stories are held. getItems, getRecommendInfo and getTabs expose the results after
 * parsing.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.R;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.home.model.MomRecommendModel;
import com.zallemex.story.home.model.RecommendedStory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendProvider extends SignedDataProvider implements IPageDataProvider {

    private LongSparseArray<String> tabs;
    private MomRecommendModel recommendInfo;
    private List<RecommendedStory> items;

    public RecommendProvider() {
        tabs = new LongSparseArray<>(16);
        recommendInfo = new MomRecommendModel();
        items = new ArrayList<>(20);
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if (response == null) {
            return;
        }
        JSONObject dataJSON;
        // Read from the whole response rather than from the data array, and parsed again on every
        // page.
        recommendInfo.parse(response);
        JSONArray dataArray = JSONUtils.getJSONArray("data", response); // 推荐列表
        int length = dataArray.length();
        for (int index = 0; index < length; index++) {
            dataJSON = JSONUtils.getJSONObject(index, dataArray);
            RecommendedStory rs = new RecommendedStory();
            rs.parse(dataJSON);
            items.add(rs);
        }
        // Tabs are rebuilt from the total item count after each page: one story gives only tab 1,
        // two or more give tabs 1 and 2, and none gives an empty table.
        tabs.clear();
        if (items.size() > 0) {
            tabs.put(1, StringUtils2.getString(R.string.last_recommend));
        }
        if (items.size() > 1) {
            tabs.put(2, StringUtils2.getString(R.string.old_recommend));
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("startKey", getStartKey());
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    protected void clearAllData() {
        // Tabs are cleared together with items so they do not describe stories that are gone;
        // recommendInfo is kept.
        items.clear();
        tabs.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.4/book/recommend.html", 1, listener);
    }

    public List<RecommendedStory> getItems() {
        return items;
    }

    public MomRecommendModel getRecommendInfo() {
        return recommendInfo;
    }

    public LongSparseArray<String> getTabs() {
        return tabs;
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
