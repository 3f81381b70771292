/*
 * Loads pages of paid special cards as StoryCard items, sending the paging start key and appending
 * each page's cards. Repeats are skipped with List.contains, so whether a card counts as a repeat
 * depends on StoryCard's equals. clearAllData empties the list so a reload starts from nothing.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.StoryCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialPayListProvider extends SignedDataProvider implements IPageDataProvider {

    private List<StoryCard> items;
    private int limit = 0;

    public SpecialPayListProvider() {
        this.items = new ArrayList<>();
    }

    public List<StoryCard> getItems() {
        return items;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            StoryCard storyCard = new StoryCard();
            storyCard.parse(JSONUtils.getJSONObject(i, jsonArray));
            // contains is a linear scan, so a page costs about the number of held items times the
            // number of received cards. For example, 100 held items and 20 new cards mean up to
            // 2000 comparisons.
            if (!items.contains(storyCard)) {
                items.add(storyCard);
            }
        }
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
    protected void buildRequestParams(String method, ArrayMap params) {
        params.put("startKey", getStartKey());
        // A limit of 0 means the parameter is left out of the request.
        if (limit != 0) {
            params.put("limit", limit);
        }
        super.buildRequestParams(method, params);
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/special/specialPayList.html", 1, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
