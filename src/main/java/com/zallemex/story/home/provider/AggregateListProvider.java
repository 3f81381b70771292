/*
 * Loads a paged list of AggregateItem objects for one id from the aggregate index endpoint.
 * buildRequestParams adds the id and the parent's current start key before delegating to the
 * parent. parseResponseData appends each element of the "data" array to items, so pages accumulate
 * until clearAllData empties the list.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.AggregateItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AggregateListProvider extends SignedDataProvider implements IPageDataProvider {

    private List<AggregateItem> items = new ArrayList<>();
    private String id;

    public AggregateListProvider(String id) {
        this.id = id;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // A null response adds nothing and leaves the items from earlier pages in place.
        if (jsonObject == null) return;
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject itemJsonObject = JSONUtils.getJSONObject(i, jsonArray);
            AggregateItem aggregateItem = new AggregateItem();
            aggregateItem.parse(itemJsonObject);
            items.add(aggregateItem);
        }
    }

    @Override
    protected void buildRequestParams(String api, android.support.v4.util.ArrayMap params) {
        // The id comes from the constructor or a later setId; a change takes effect on the next
        // request built.
        params.put("id", id);
        params.put("startKey", getStartKey());
        super.buildRequestParams(api, params);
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
        super.loadData("app/android/v1.0/aggregate/index.html", 1, loadPageEventListener);
    }

    public List<AggregateItem> getItems() {
        return items;
    }

    @Override
    protected int getApiType() {
        // Returns 4, as CategoryDetailProvider, HomeIndexProvider, RankingProvider and
        // SpecialListProvider do; CategoryIndexProvider and VoiceAlbumListProvider return 3.
        return 4;
    }

    public void setId(String id) {
        this.id = id;
    }
}
