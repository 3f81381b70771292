/*
 * Uploads a data string, set beforehand, to the history sync endpoint in one request and ignores
 * the response. The string is sent unchanged as the data parameter, so its format is entirely the
 * caller's responsibility.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class HistorySyncProvider extends SignedDataProvider {
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        params.put("data", data);
        super.buildRequestParams(method, params);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v1.0/history/sync.html", 2, loadPageEventListener);
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
