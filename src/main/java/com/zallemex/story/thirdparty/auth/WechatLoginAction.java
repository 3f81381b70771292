/*
 * Sends a WeChat auth request. The reply reaches ActionManager through its WeChat bus tag and is
 * posted as a WechatAuthResult.
 */
package com.zallemex.story.thirdparty.auth;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zallemex.story.thirdparty.ActionManager;
import com.zallemex.story.thirdparty.WechatAction;

public class WechatLoginAction extends WechatAction {

    public WechatLoginAction(Context context) {
        super(context);
    }

    public boolean login() {
        IWXAPI api = getApi();
        if (!api.isWXAppInstalled()) {
            showWechatMissingTip();
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_xb_live_state";
        // Set before sendReq, so the auth flow is marked before WeChat answers.
        ActionManager.getInstance().setAuthType(0);
        boolean flag = api.sendReq(req);
        // A failed send also shows the missing-WeChat dialog, and false is returned.
        if (!flag) {
            showWechatMissingTip();
        }
        return flag;
    }
}
