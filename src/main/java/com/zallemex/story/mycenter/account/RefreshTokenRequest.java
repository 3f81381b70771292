/*
 * Exchanges the stored refresh token for fresh credentials and merges the reply into the current
 * user. Both building and parsing check isLoggedIn first. When nobody is logged in, no refresh
 * token is sent and the reply is dropped.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.entity.UserModel;

import org.json.JSONObject;

public class RefreshTokenRequest extends SignedDataProvider {
    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // A null reply returns before the user is touched. A null current user is replaced by a
        // new UserModel so parse has a target. The merged user is then saved back through
        // setCurrentUser.
        if(ConfigManager.getInstance().isLoggedIn()){
            if(jsonObject==null){
                return;
            }
            UserModel userModel = ConfigManager.getInstance().getCurrentUser();
            if(userModel==null){
                userModel = new UserModel();
            }
            userModel.parse(jsonObject);
            ConfigManager.getInstance().setCurrentUser(userModel);
        }
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        if(ConfigManager.getInstance().isLoggedIn()){
            // While logged out, the refreshToken key is left out rather than sent empty.
            params.put("refreshToken",ConfigManager.getInstance().getCurrentUser().getRefreshToken());

        }
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {

        super.loadData( "app/android/v1.0/login/refresh.html", 1,listener);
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
