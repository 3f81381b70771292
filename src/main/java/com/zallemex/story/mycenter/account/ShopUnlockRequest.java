/*
 * Sends an unlock request to the shop endpoint without adding any keys of its own, leaving the map
 * to the base class. Nothing is read from the reply, so the outcome reaches the caller only
 * through the load listener.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class ShopUnlockRequest extends SignedDataProvider {
    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {

        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/shop/unlock.html",2,listener);
    }

    @Override
    protected void clearAllData() {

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
