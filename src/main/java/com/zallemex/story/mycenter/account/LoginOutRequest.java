/*
 * Sends a logout request signed with the logged-in user's own credentials. When someone is logged
 * in, the two overrides return the current user's access token and auth code from ConfigManager.
 * Otherwise they fall back to the base class values. Nothing in the reply is read.
 */
package com.zallemex.story.mycenter.account;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;

import org.json.JSONObject;

public class LoginOutRequest extends SignedDataProvider {
    @Override
    protected void clearAllData() {

    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected String getManualLoginToken() {
        // isLoggedIn is checked on each call, so the token comes from whichever user is current at
        // the moment this method runs.
        if(!ConfigManager.getInstance().isLoggedIn()){
            return super.getManualLoginToken();
        }else {
            return ConfigManager.getInstance().getCurrentUser().getAccessToken();
        }
    }

    @Override
    protected String getManualLoginAuthCode() {
        if(!ConfigManager.getInstance().isLoggedIn()){
            return super.getManualLoginAuthCode();
        }else {
            return ConfigManager.getInstance().getCurrentUser().getAuthCode();
        }
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/login/loginOut.html",1,listener);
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
