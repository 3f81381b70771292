/*
 * Asks the server to clear play history for the type set through setType, which is 0 if never set.
 * The request carries only that type plus whatever the base class adds. The response is ignored.
 */
package com.zallemex.story.myresource.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class HistoryClearProvider extends SignedDataProvider {
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void buildRequestParams(String method, ArrayMap params) {
        params.put("type", type);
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
        super.loadData("app/android/v1.0/history/clearHistory.html", 2, loadPageEventListener);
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
