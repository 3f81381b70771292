/*
 * Sends a code to the phone-check endpoint and ignores the reply body. Callers react only through
 * the load listener.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class CheckPhoneRequest extends SignedDataProvider {

    private String code ;

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        // code is put as is, with no emptiness check. If setCode was never called, the key still
        // goes into the map with a null value, unlike the optional keys in BindAccountRequest.
        params.put("code",code);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/user/checkPhone.html",1,listener);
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
