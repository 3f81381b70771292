/*
 * Sends a bind-account request built from the fields the caller has set. It then copies the
 * server's WeChat and phone binding state into the stored current user. Parameters are read from
 * the fields when the request is built, so every setter the caller needs must run before loadData.
 * buildRequestParams adds type and action on every call. It adds value, nickname, code and unionid
 * only when they are non-empty.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.entity.UserModel;

import org.json.JSONObject;

/**
 * 绑定账号, 并把返回的绑定状态写回当前用户
 */
public class BindAccountRequest extends SignedDataProvider implements IPageDataProvider {

    /**
     * action starts as "verify" until setAction replaces it. It is sent on every request whatever
     * its value.
     */
    private String action = "verify";

    /**
     * type is an int, so it is sent as 0 if setType was never called.
     */
    private int type;
    private String value;

    private String unionid;
    private String nickname;

    private String code;

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        UserModel model = ConfigManager.getInstance().getCurrentUser();

        boolean bindWeChat = JSONUtils.getBoolean("is_bind_wx", jsonObject);
        String phone = JSONUtils.getString("bind_mobile", jsonObject);

        model.setBindWeChat(bindWeChat);
        model.setBindPhone(phone);

        ConfigManager.getInstance().setCurrentUser(model);
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("type", type);
        params.put("action", action);

        // TextUtils.isEmpty treats null and "" alike, so an unset or blank field leaves its key
        // out of the map entirely instead of sending it empty.
        if (!TextUtils.isEmpty(value)) {
            params.put("value", value);
        }

        if (!TextUtils.isEmpty(nickname)) {
            params.put("nickname", nickname);
        }

        if (!TextUtils.isEmpty(code)) {
            params.put("code", code);
        }

        if (!TextUtils.isEmpty(unionid)) {
            params.put("unionid", unionid);
        }

        // The base class is called after the local keys are in place, so the map it receives
        // already holds them.
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/user/bindAccount.html", 2, listener);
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
