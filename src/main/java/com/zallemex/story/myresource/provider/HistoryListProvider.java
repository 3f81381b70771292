/*
 * Loads pages of play history into StoryListItemModel items for the type given at construction.
 * Each request sends the type, the paging start key from the base class and a block flag. Each
 * response appends every entry of its data array, so items grow page by page until clearAllData
 * empties them.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;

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
 * 播放历史接口
 */
public class HistoryListProvider extends SignedDataProvider implements IPageDataProvider {
    private ArrayList<StoryListItemModel> items;
    private int type;
    private boolean block = false;

    public HistoryListProvider(int type) {
        this.type = type;
        this.items = new ArrayList<>();
    }

    public List<StoryListItemModel> getItems() {
        return items;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // Every parsed entry is kept, including ones that would report empty, unlike
        // FavoriteListProvider, which filters them out.
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            StoryListItemModel listItem = new StoryListItemModel();
            listItem.parse(JSONUtils.getJSONObject(i, jsonArray));
            items.add(listItem);
        }
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        params.put("type", type);
        params.put("startKey", getStartKey());
        // The boolean is sent as 1 for true and 0 for false.
        params.put("block", block ? 1 : 0);
        super.buildRequestParams(method, params);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    protected void clearAllData() {
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.1/history/list.html", 1, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
