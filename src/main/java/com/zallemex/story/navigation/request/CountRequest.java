/*
 * Reports an id and a type to the count endpoint and ignores the reply. setId and setType must be
 * called before loadData, because buildRequestParams reads the fields when the request is built.
 * parseResponseData has no body, so nothing from the response is kept.
 */
package com.zallemex.story.navigation.request;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class CountRequest extends SignedDataProvider {

    private String id;
    private int type;


    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void parseResponseData(JSONObject data) {

    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        // If the setters were not called, id is null and type is 0.
        params.put("id", id);
        params.put("type", type);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/index/count.html", 1, loadPageEventListener);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected int getApiType() {
        // Uses api type 4, unlike the 3 used by the config and update requests.
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
