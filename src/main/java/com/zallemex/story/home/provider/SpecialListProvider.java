/*
 * Pages through one special collection's StoryCards using its own start key and more flag.
 * parseResponseData appends the cards and stores the response's "startKey" and "more" values, and
 * buildRequestParams sends that stored key with the id on the next request. clearAllData does
 * nothing, so items only grow across loads.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.StoryCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐集合
 */
public class SpecialListProvider extends SignedDataProvider {
    private List<StoryCard> items = new ArrayList<>();
    private String id;
    private String startKey;
    private boolean more;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Both accessors are overridden, so any call to setStartKey or getStartKey, including the
     * parent's, uses this field instead of the parent's.
     */
    @Override
    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }

    public boolean hasMore() {
        return more;
    }

    @Override
    public String getStartKey() {
        return this.startKey;
    }

    public List<StoryCard> getItems() {
        return items;
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/category/special.html", 1, loadPageEventListener);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            StoryCard storyCard = new StoryCard();
            storyCard.parse(JSONUtils.getJSONObject(i, jsonArray));
            items.add(storyCard);
        }
        // Overwrites the key with the response's value, so each load continues from where the
        // previous response ended.
        startKey = JSONUtils.getString("startKey", jsonObject);
        // The flag is read only through hasMore; this class does not implement IPageDataProvider.
        more = JSONUtils.getBoolean("more", jsonObject);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected void buildRequestParams(String api, android.support.v4.util.ArrayMap params) {
        params.put("id", id);
        // Reads startKey directly, the same value getStartKey returns.
        params.put("startKey", startKey);
        super.buildRequestParams(api, params);
    }

    @Override
    public boolean isEmpty() {
        // Returns false even when no cards have been loaded.
        return false;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
