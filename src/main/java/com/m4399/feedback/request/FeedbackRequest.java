/*
 * Base class for the feedback requests that builds the URL, the shared signed parameters and the
 * signature. loadData takes the key from FeedbackManager.getLatestMessage, checks it with
 * FeedbackChecker.checkAppKey and joins it with the subclass path from getApiPath. Subclasses call
 * super.buildSignRequestParams and then add their own fields. The signature is an MD5 from
 * AppNativeHelper over the sign key and the channel, which checkChannel checks first.
 */
package com.m4399.feedback.request;

import android.text.TextUtils;

import com.m4399.feedback.AppNativeHelper;
import com.m4399.feedback.FeedbackChecker;
import com.m4399.feedback.controllers.FeedbackManager;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.providers.SignDataProvider;

public abstract class FeedbackRequest extends SignDataProvider implements IPageDataProvider {

    @Override
    public void loadData(ILoadPageEventListener loadPageListener) {
        String appKey = FeedbackManager.getInstance().getLatestMessage();
        FeedbackChecker.checkAppKey(appKey);
        // For example, key "abc" with path "/v1.0/feedback-get.html" gives
        // "user/box/abc/v1.0/feedback-get.html".
        String url = "user/box/" + appKey + getApiPath();
        super.loadData(url, 2, loadPageListener);
    }

    @Override
    protected void buildSignRequestParams(String url, android.support.v4.util.ArrayMap<String, String> params) {
        params.put("deviceId", (String) Config.getValue(SysConfigKey.UNIQUEID));
        params.put("appKey", FeedbackManager.getInstance().getAppKey());
        // userId is sent only when getContact returns a non-empty value; otherwise the key is left
        // out.
        String userUid = FeedbackManager.getInstance().getContact();
        if (!TextUtils.isEmpty(userUid)) {
            params.put("userId", userUid);
        }
        // Network time is divided by 1000 and sent as whole seconds, e.g. 12345678 becomes
        // "12345".
        params.put("time", String.valueOf(NetworkDataProvider.getNetworkDateline() / 1000L));
    }

    @Override
    protected String buildSignValue(String signKey) {
        String channel = FeedbackManager.getInstance().getChannel();
        FeedbackChecker.checkChannel(channel);
        return AppNativeHelper.getMd5(signKey, channel);
    }

    /**
     * 获取对应接口地址
     */
    protected abstract String getApiPath();
}
