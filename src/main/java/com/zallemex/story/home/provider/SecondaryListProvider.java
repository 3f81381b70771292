/*
 * Ranking provider that reads the response's data array and appends one HomeStoryModel per element
 * to the base class's item list; it differs from CategoryListProvider only in the model type
 * built.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.home.model.HomeStoryModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondaryListProvider extends RankingProvider<HomeStoryModel> {
    public SecondaryListProvider(int rankType, String tag) {
        super(rankType, tag);
    }

    @Override
    protected void parseItems(JSONObject data) {
        JSONArray dataArray = JSONUtils.getJSONArray("data", data);
        for (int i = 0; i < dataArray.length(); ++i) {
            HomeStoryModel hs = new HomeStoryModel();
            hs.parse(JSONUtils.getJSONObject(i, dataArray));
            getItems().add(hs);
        }
    }
}
