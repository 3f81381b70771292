/*
 * Sends a new nickname, fixed at construction, to the update endpoint and ignores the reply.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class UpdateNickRequest  extends SignedDataProvider {

    private String nickname;

    public UpdateNickRequest(String nickname) {
        this.nickname = nickname;
    }

    @Override
    protected void clearAllData() {
        // Clearing sets nickname to null, so a later build would put a null "nickname".
        nickname = null;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {

    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        // There is no emptiness check, so a null or empty nickname is put as is.
        params.put("nickname",nickname);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/user/updateNick.html",2,listener);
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
