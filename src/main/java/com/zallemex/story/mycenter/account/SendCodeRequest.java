/*
 * Asks the server to send a verification code for a phone number, with an optional token and
 * captcha id. The type defaults to "login" and is sent every time. While no user is logged in, the
 * credential overrides return empty strings rather than the base class values. The reply body is
 * ignored.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;

import org.json.JSONObject;

public class SendCodeRequest extends SignedDataProvider implements IPageDataProvider {

    private String phone;
    /**
     * Sent as "type" even when setType is never called.
     */
    private String type = "login";
    private String captchaId;
    private String token;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }


    @Override
    protected String getManualLoginToken() {
        if(!ConfigManager.getInstance().isLoggedIn()){
            // Returns "" instead of deferring to the base class, which differs from
            // LoginOutRequest's fallback.
            return "";
        }else {
            return ConfigManager.getInstance().getCurrentUser().getAccessToken();
        }
    }

    @Override
    protected String getManualLoginAuthCode() {
        if(!ConfigManager.getInstance().isLoggedIn()){
            return "";
        }else {
            return ConfigManager.getInstance().getCurrentUser().getAuthCode();
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {

        if(!TextUtils.isEmpty(phone)){
            params.put("phone",phone);
        }

        if(!TextUtils.isEmpty(token)){
            params.put("token",token);
        }

        // captchaId goes out under the key "capt_id", not under its field name.
        if (!TextUtils.isEmpty(captchaId)) {
            params.put("capt_id", captchaId);
        }

        // type is put without an emptiness check, so setType(null) puts a null value into the map.
        params.put("type",type);
        super.buildRequestParams(url, params);

    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/login/sendCode.html",2,listener);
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
