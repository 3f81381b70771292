/*
 * Loads recommended videos for an id, page by page. Setters fill the query fields,
 * buildRequestParams always sends id and sends the others only when set, and parseResponseData
 * turns each entry of the "rec" array into a StoryListItemModel. Results are appended to one list,
 * so successive pages accumulate until clearAllData empties it, and isEmpty reflects that list.
 */
package com.zallemex.story.video.request;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐视频列表
 */
public class RecommendVideoList extends SignedDataProvider implements IPageDataProvider {

    private String id;          // 主id
    private String categoryId;  // 视频分类
    /**
     * The default is 0, so type is sent as 0 unless it is set to -1.
     */
    private int type;           // id的数据类型，-1 时不传
    private String ids;         // 补充的id集合
    /**
     * A value of 0 leaves the page parameter out; any other value, for example 2, is sent as
     * page=2.
     */
    private int page;           // 翻页
    private List<StoryListItemModel> videoList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<StoryListItemModel> getVideoList() {
        return videoList;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        JSONArray jsonArray = JSONUtils.getJSONArray("rec", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            StoryListItemModel model = new StoryListItemModel();
            model.parse(JSONUtils.getJSONObject(i, jsonArray));
            // setType(2) runs after parse, so every item ends up with type 2, whatever parse set.
            model.setType(2);
            videoList.add(model);
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap header) {
        header.put("id", id);
        if (!TextUtils.isEmpty(categoryId)) {
            header.put("categoryId", categoryId);
        }
        if (type != -1) {
            header.put("type", type);
        }
        if (!TextUtils.isEmpty(ids)) {
            header.put("ids", ids);
        }
        if (page != 0) {
            header.put("page", page);
        }
        super.buildRequestParams(url, header);
    }

    @Override
    public boolean isEmpty() {
        return videoList.isEmpty();
    }

    @Override
    protected void clearAllData() {
        // Only id and the list are reset; categoryId, type, ids and page keep their values for the
        // next load.
        id = null;
        videoList.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.1/video/recVideo.html", 1, listener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
