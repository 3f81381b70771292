/*
 * Sends a pay request for the special whose id was set with setId. The response body is ignored,
 * so the outcome reaches the caller only through the listener passed to loadData.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class SpecialPayProvider extends SignedDataProvider {

    private String id;

    public SpecialPayProvider() {
    }

    @Override
    protected void parseResponseData(JSONObject response) {

    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("id", this.id);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        // Passes 2 rather than the 1 used by the list providers to the base loadData.
        super.loadData("app/android/v1.0/special/specialPay.html", 2, listener);
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
