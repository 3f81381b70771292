/*
 * Loads a paged list of audio albums for one id; each object in the response's "data" array
 * becomes a SeriesItem appended to items. Each request carries the constructor's id and the
 * parent's current start key. Pages accumulate until clearAllData empties the list.
 */
package com.zallemex.story.home.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.SeriesItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceAlbumListProvider extends SignedDataProvider implements IPageDataProvider {

    /**
     * The capacity of 20 is only an initial size; longer pages grow the list.
     */
    private List<SeriesItem> items = new ArrayList<>(20);
    private String id;

    public VoiceAlbumListProvider(String id) {
        this.id = id;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // A null response adds nothing and leaves the albums from earlier pages in place.
        if (jsonObject == null) return;
        JSONArray jsonArray = JSONUtils.getJSONArray("data", jsonObject);
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject itemJsonObject = JSONUtils.getJSONObject(i, jsonArray);
            SeriesItem seriesItem = new SeriesItem();
            seriesItem.parse(itemJsonObject);
            items.add(seriesItem);
        }
    }

    @Override
    protected void buildRequestParams(String api, android.support.v4.util.ArrayMap params) {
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
        super.loadData("app/android/v1.0/voice/albumList.html", 1, loadPageEventListener);
    }

    public List<SeriesItem> getItems() {
        return items;
    }

    @Override
    protected int getApiType() {
        // Returns 3, as CategoryIndexProvider does.
        return 3;
    }

}
