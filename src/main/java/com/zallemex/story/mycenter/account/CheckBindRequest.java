/*
 * Asks the server for the binding state of one account type, sending only the type given through
 * setType. The reply is not parsed or kept, so callers learn the result only through the load
 * listener.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

/**
 * 检测绑定状态
 */
public class CheckBindRequest extends SignedDataProvider {

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        // type has no emptiness check and is sent as 0 when setType was never called.
        params.put("type",type);

        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/user/checkBind.html",1,listener);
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
