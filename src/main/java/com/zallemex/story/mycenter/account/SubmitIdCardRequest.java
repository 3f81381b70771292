/*
 * Submits a name and ID card number on behalf of ConfigManager's extra user, not the current user.
 * All three credential overrides read from getExtraUser, so the request depends on an extra user
 * being present when they run. The pauth value is URL-encoded before it is returned. The reply is
 * not parsed.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SubmitIdCardRequest extends SignedDataProvider implements IPageDataProvider {

    private String name;
    private String idCardNum;

    public void setName(String name) {
        this.name = name;
    }

    public void setIdCardNum(String idCardNum) {
        this.idCardNum = idCardNum;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        // Neither value has an emptiness check, so both keys are put even when their setters never
        // ran and the values are null.
        params.put("name",name);
        params.put("idCardNum",idCardNum);
        super.buildRequestParams(url,params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/login/submitIdCardNum.html",2,listener);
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

    @Override
    protected String getManualLoginToken() {
        return ConfigManager.getInstance().getExtraUser().getAccessToken();
    }

    @Override
    protected String getManualLoginAuthCode() {
        return ConfigManager.getInstance().getExtraUser().getAuthCode();
    }

    @Override
    protected String getManualLoginPauth() {
        // The one-argument URLEncoder.encode uses the platform default charset.
        return URLEncoder.encode(ConfigManager.getInstance().getExtraUser().getPauth());
    }
}
