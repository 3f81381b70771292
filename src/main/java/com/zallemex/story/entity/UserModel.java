/*
 * Serializable account record parsed from JSON. It holds the identity, the access, refresh,
 * auth-code and pauth tokens, an optional child, VIP expiry and flag, bean balance and binding
 * state. isEmpty treats the user as absent unless the uid and three of the tokens are present.
 * isVipAccess recomputes VIP status from the server clock and overwrites the stored flag, so isVip
 * returns the value set by parse, setVip or the last isVipAccess call. mTubi is set only through
 * setTubi.
 */
package com.zallemex.story.entity;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.util.ServerClock;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class UserModel extends ServerModel implements Serializable {

    /**
     * Boxed so isEmpty can treat both null and 0 as "no user".
     */
    private Long mUid;
    private String mNickName;
    private String mHeadImageUrl;
    private String mAccessToken;
    private String mRefreshToken;
    private String mAuthCode;
    private String mPauth;
    private ChildModel mChild;

    private int mTubi;
    /**
     * Compared with ServerClock.getServerTime() divided by 1000, so it must use the same unit as
     * that quotient.
     */
    private long mVipExpireTime;
    private boolean mVip;
    private float mBean;
    private String mBindPhone;
    private boolean mBindWeChat;

    public Long getUid() {
        return mUid;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public String getHeadImageUrl() {
        return mHeadImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        mHeadImageUrl = headImageUrl;
    }

    public String getAccessToken() {
        // Access token, auth code and pauth return "" instead of null. The refresh token and the
        // other strings may still be null.
        return mAccessToken == null ? "" : mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public String getAuthCode() {
        return mAuthCode == null ? "" : mAuthCode;
    }

    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    public String getPauth() {
        return mPauth == null ? "" : mPauth;
    }

    public void setPauth(String pauth) {
        mPauth = pauth;
    }

    public ChildModel getChild() {
        return mChild;
    }

    public void setChild(ChildModel child) {
        mChild = child;
    }

    public void setTubi(int bean) {
        this.mTubi = bean;
    }

    public int getTubi() {
        return this.mTubi;
    }

    public long getVipExpireTime() {
        return mVipExpireTime;
    }

    public boolean isVip() {
        return mVip;
    }

    public float getBean() {
        return mBean;
    }

    public boolean isBindWeChat() {
        return mBindWeChat;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public void setBindPhone(String bindPhone) {
        mBindPhone = bindPhone;
    }

    public void setBindWeChat(boolean isBind) {
        mBindWeChat = isBind;
    }

    public void setBean(float bean) {
        mBean = bean;
    }

    public void setVip(boolean isVip) {
        mVip = isVip;
    }

    public void setVipExpireTime(long vtime) {
        mVipExpireTime = vtime;
    }


    public boolean isVipAccess() {
        // Example: a server time of 1,700,000,000,000 gives 1,700,000,000. An expiry of
        // 1,700,000,100 is VIP, while an expiry equal to the current value is not. Either way mVip
        // is overwritten.
        long currentTime = ServerClock.getServerTime() / 1000;
        if (mVipExpireTime > currentTime) {
            //vip用户
            mVip = true;
            return true;
        } else {
            //不是vip用户
            mVip = false;
            return false;
        }
    }

    @Override
    public void parse(JSONObject info) {
        mUid = JSONUtils.getLong("uid", info);
        mNickName = JSONUtils.getString("nickname", info);
        mHeadImageUrl = JSONUtils.getString("headimgurl", info);
        mAccessToken = JSONUtils.getString("accessToken", info);
        mRefreshToken = JSONUtils.getString("refreshToken", info);
        mAuthCode = JSONUtils.getString("authCode", info);
        mPauth = JSONUtils.getString("pauth", info);
        mVipExpireTime = JSONUtils.getLong("vip_expire_time", info);
        mVip = JSONUtils.getInt("is_vip", info, 0) == 1;
        mBean = JSONUtils.getFloat("bean", info);

        if (info.has("child")) {
            mChild = new ChildModel();
            mChild.parse(JSONUtils.getJSONObject("child", info));
            if (mChild.isEmpty()) {
                mChild = null;
            }
        }
        mBindPhone = JSONUtils.getString("bind_mobile", info);
        mBindWeChat = JSONUtils.getBoolean("is_bind_wx", info, false);
    }

    @Override
    public boolean isEmpty() {
        // Nickname, avatar and VIP data do not affect emptiness.
        return TextUtils.isEmpty(mAccessToken) || TextUtils.isEmpty(mAuthCode) || TextUtils.isEmpty(mPauth) || mUid == null || mUid == 0;
    }

    @Override
    public void clear() {
        mUid = 0L;
        mNickName = "";
        mHeadImageUrl = "";
        mAccessToken = "";
        mRefreshToken = "";
        mAuthCode = "";
        mPauth = "";
        mChild = null;
        mVipExpireTime = 0l;
        mBean = 0f;
        mVip = false;
        mBindPhone = "";
        mBindWeChat = false;
    }

    @Override
    public String toString() {
        return "{" +
                "mUid=" + mUid +
                ", mNickName='" + mNickName + '\'' +
                ", mHeadImageUrl='" + mHeadImageUrl + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                ", mRefreshToken='" + mRefreshToken + '\'' +
                ", mAuthCode='" + mAuthCode + '\'' +
                ", mPauth='" + mPauth + '\'' +
                ", mVipExpireTime='" + mVipExpireTime + '\'' +
                ", mVip='" + mVip + '\'' +
                ", mBean='" + mBean + '\'' +
                ", mBindPhone='" + mBindPhone + '\'' +
                ", mBindWeChat='" + mBindWeChat + '\'' +
                '}';
    }
}
