/*
 * Sends a login request whose fields depend on the login type, then stores the returned user.
 * buildRequestParams fills the body from values given through the setters, so the setters must be
 * called before loadData. buildRequestHeader adds the version, platform, device, timestamp and
 * nonce headers. It also adds a sign that buildSign computes from buildJsonData plus those same
 * header values. parseResponseData parses a UserModel and uses id_status to store it in
 * ConfigManager as either the extra user or the current user. Push ids are uploaded only in the
 * current-user case.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.config.Config;
import com.m4399.framework.net.HttpResponseListener;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.RandomUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.entity.UserModel;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.manager.push.PushManager2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LoginProvider extends SignedDataProvider implements IPageDataProvider {

    /**
     * Sent under "code" only when the login type is 2; type 4 sends smsCode under the same key
     * instead.
     */
    private String code;

    /**
     * openid, accessToken and expiresIn are sent and signed only for login type 1.
     */
    private String openid;
    private String accessToken;
    private String expiresIn;

    /**
     * Both are regenerated on every header build, and buildSign reads them, so they must be
     * assigned before the sign is computed.
     */
    private String timestamp;
    private String nonce;

    private UserModel user;

    private String phone;
    private String smsCode;

    /**
     * Decides which fields are sent and signed. Any type other than 1, 2 or 4 sends only "type"
     * and signs an empty JSON object "{}".
     */
    private int loginType;

    //header data
    private String versionName;
    private String platform;
    private String deviceId;
    private String signSecret;

    /**
     * Header values are read once here, so a later change of version or device id is not picked up
     * by an existing instance.
     */
    public LoginProvider(int type) {
        loginType = type;
        versionName = BunnyEarsStoryApplication.getInstance().getStartupConfig().getVersionName();
        platform = "3";
        deviceId = DeviceUtils.getAndroidId();
        signSecret = "YOUR_SIGN_SECRET";
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // A null body leaves user unset and changes no stored state.
        if (jsonObject == null) return;
        UserModel user = new UserModel();
        user.parse(jsonObject);
        this.user = user;
        // When id_status is 0, the verification-needed flag is saved as true and the user is kept
        // only as the extra user, with no push upload. Any other value saves the flag as false and
        // makes the user current.
        int idStatus = JSONUtils.getInt("id_status", jsonObject);
        Config.setValue(PreferenceKey.IS_NEED_ID_VERIFICATION, idStatus == 0);
        if(idStatus == 0){
            ConfigManager.getInstance().setExtraUser(user);
        } else {
            ConfigManager.getInstance().setCurrentUser(user);
            //登录成功后，上传Push id
            PushManager2.getInstance().uploadAllPushIds();
        }
    }


    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        // "type" is always put as an int; the switch then adds the fields for that type.
        params.put("type", loginType);

        switch (loginType) {
            case 2:
                params.put("code", code);
                break;

            case 1:
                params.put("openid", openid);
                params.put("access_token", accessToken);
                params.put("expires_in", expiresIn);
                break;

            case 4:
                params.put("code", smsCode);
                params.put("phone", phone);
                break;
            default:
                break;
        }


        super.buildRequestParams(uri, params);
    }

    @Override
    protected void buildRequestHeader(HttpResponseListener handler) {
        // Parent headers go first, then the custom ones below.
        super.buildRequestHeader(handler);
        // Set right before buildSign runs, so the signature covers exactly the values sent in the
        // T and NONCE headers.
        timestamp = String.valueOf(System.currentTimeMillis());
        nonce = RandomUtils.getRandomChar(6);

        handler.addHeader("VERSION", versionName);
        handler.addHeader("PLATFORM", platform);
        handler.addHeader("DEVICEID", deviceId);
        handler.addHeader("T", timestamp);
        handler.addHeader("NONCE", nonce);
        handler.addHeader("SIGN", buildSign());
    }

    // Upper-case MD5 of the JSON data, header values and the sign secret
    private String buildSign() {
        // The order is fixed: JSON data, deviceId, nonce, platform, timestamp, secret,
        // versionName; any change alters the signature. Example: type 2 with code "abc" starts
        // with {"code":"abc","type":"2"} followed by those values.
        StringBuilder str = new StringBuilder();
        str.append(buildJsonData());
        str.append(deviceId);
        str.append(nonce);
        str.append(platform);
        str.append(timestamp);
        str.append(signSecret);
        str.append(versionName);
        String text = StringUtils2.md5(str.toString());

        timber.log.Timber.e("sign: %s", text.toUpperCase());

        return text.toUpperCase();
    }

    private String buildJsonData() {
        String type = String.valueOf(loginType);
        // LinkedHashMap keeps insertion order, so the JSON keys come out in the order written
        // below, and the sign depends on that order. Here "type" is a string, while the request
        // params carry it as an int.
        LinkedHashMap<String, Object> datas = new LinkedHashMap<>();

        if (loginType == 2) {
            datas.put("code", code);
            datas.put("type", type);
        } else if (loginType == 1) {
            datas.put("access_token", accessToken);
            datas.put("expires_in", expiresIn);
            datas.put("openid", openid);
            datas.put("type", type);
        } else if(loginType == 4) {
            datas.put("code", smsCode);
            datas.put("phone", phone);
            datas.put("type", type);
        }

        buildQueryString(datas);

        JSONStringer json = new JSONStringer();
        try {
            json.object();
            for (Map.Entry<String, Object> entry : datas.entrySet()) {
                final String key = entry.getKey();
                json.key(key).value(entry.getValue());
            }

            json.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    // Builds the query-string form of the data; the result is not used
    private void buildQueryString(LinkedHashMap<String, Object> datas) {
        StringBuilder str = new StringBuilder();
        if (loginType == 2) {
            str.append("code=").append(code).append("&type=").append(loginType);
        } else if (loginType == 1) {
            str.append("access_token=").append(accessToken)
                    .append("&expires_in=").append(expiresIn)
                    .append("&openid=").append(openid)
                    .append("&type=").append(loginType);
        } else if(loginType == 4) {
            str.append("code=").append(smsCode)
                    .append("&phone=").append(phone)
                    .append("&type=").append(loginType);
        }
    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.1/login/app.html", 2, l);
    }

    @Override
    public boolean isEmpty() {
        // Never reports empty, whatever the response holds.
        return false;
    }

    public void setLoginType(int type) {
        loginType = type;
    }


    public void setCode(String str) {
        code = str;
    }
    public void setOpenid(String openid) {
        this.openid = openid;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String code) {
        this.smsCode = code;
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
