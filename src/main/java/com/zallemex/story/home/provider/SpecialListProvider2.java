/*
 * Loads a paged list of specials, parsing each element of the response's data array into a
 * StoryInfo appended to items. The type given to the constructor is sent with the request and the
 * base class's start key selects the page. Items accumulate until clearAllData runs.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.StoryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialListProvider2 extends SignedDataProvider implements IPageDataProvider {

    private int type;
    private ArrayList<StoryInfo> items;

    public SpecialListProvider2(int type) {
        this.type = type;
        this.items = new ArrayList<>();
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        if(response == null){
            return ;
        }
        JSONObject dataObject;
        JSONArray dataArray = JSONUtils.getJSONArray("data", response);
        for(int index = 0; index < dataArray.length(); index++){
            dataObject = JSONUtils.getJSONObject(index, dataArray);
            StoryInfo item = new StoryInfo();
            item.parse(dataObject);
            items.add(item);
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("startKey", this.getStartKey());
        // A negative type leaves the parameter out entirely; -1 sends no type, while 0 sends type
        // 0.
        if (type >= 0) {
            params.put("type", type);
        }
        super.buildRequestParams(url, params);
    }

    @Override
    public boolean isEmpty() {
        // Empty means no specials were parsed on any page since the last clear.
        return items.size() == 0;
    }

    @Override
    protected void clearAllData() {
        items.clear();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.4/special/list.html", 1, listener);
    }

    /**
     * Returns the live list that later pages append to.
     */
    public ArrayList<StoryInfo> getItems() {
        return items;
    }

    @Override
    protected int getApiType() {
        return 3;
    }
}
