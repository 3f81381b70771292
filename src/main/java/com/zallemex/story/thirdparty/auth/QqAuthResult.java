/*
 * The QQ login outcome. Success carries the openid, access token and expiry read from the SDK's
 * JSON, an error carries the UiError, and cancel carries nothing.
 */
package com.zallemex.story.thirdparty.auth;

import com.m4399.framework.utils.JSONUtils;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqAuthResult extends AuthResultBase {

    private UiError error;
    private String openId;
    private String accessToken;
    private String expiresIn;

    /**
     * Used for cancel, leaving every other field null.
     */
    public QqAuthResult(int type) {
        super(type);
    }

    public QqAuthResult(int type, JSONObject object) {
        super(type);
        this.openId = JSONUtils.getString("openid", object);
        this.accessToken = JSONUtils.getString("access_token", object);
        // Expiry is kept as the string read from the JSON, not converted to a number.
        this.expiresIn = JSONUtils.getString("expires_in", object);
    }

    public QqAuthResult(int type, UiError error) {
        super(type);
        this.error = error;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
