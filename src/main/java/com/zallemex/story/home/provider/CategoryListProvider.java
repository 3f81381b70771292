/*
 * Ranking provider whose parseItems turns each element of the response's data array into a
 * FormattedStory and appends it to the base class's item list, so successive pages accumulate
 * there.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.home.model.FormattedStory;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListProvider extends RankingProvider<FormattedStory> {
    public CategoryListProvider(int rankType, String tag) {
        super(rankType, tag);
    }

    @Override
    protected void parseItems(JSONObject data) {
        JSONArray dataArray = JSONUtils.getJSONArray("data", data);
        for (int i = 0; i < dataArray.length(); ++i) {
            FormattedStory fs = new FormattedStory();
            fs.parse(JSONUtils.getJSONObject(i, dataArray));
            getItems().add(fs);
        }
    }
}
