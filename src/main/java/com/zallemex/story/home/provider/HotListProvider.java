/*
 * Loads a paged list of popular stories. Each element of the response's data array becomes a
 * StoryListItemModel appended to items, and every request carries the base class's start key.
 * Items grow across pages until clearAllData empties them.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotListProvider extends SignedDataProvider implements IPageDataProvider {

    private ArrayList<StoryListItemModel> items;

    public HotListProvider() {
        this.items = new ArrayList<>();
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if(response == null){
            return ;
        }
        // Elements are appended, not replaced, so getItems returns every page loaded so far.
        JSONArray dataArray = JSONUtils.getJSONArray("data", response);
        JSONObject dataObject;
        for(int index = 0; index < dataArray.length(); index++){
            dataObject = JSONUtils.getJSONObject(index, dataArray);
            StoryListItemModel item = new StoryListItemModel();
            item.parse(dataObject);
            items.add(item);
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("startKey", getStartKey());
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        return items.size() == 0;
    }

    @Override
    protected void clearAllData() {
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/book/hotList.html", 1, listener);
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the provider.
     */
    public ArrayList<StoryListItemModel> getItems() {
        return items;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
