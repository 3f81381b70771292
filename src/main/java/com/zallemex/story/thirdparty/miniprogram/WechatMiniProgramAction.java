/*
 * Opens a WeChat mini program for feedback when WeChat can take it. Otherwise it falls back to the
 * app's own feedback screen, so the user gets a feedback entry either way.
 */
package com.zallemex.story.thirdparty.miniprogram;

import android.content.Context;
import android.os.Build;

import com.m4399.framework.utils.UMengEventUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.WechatAction;

public class WechatMiniProgramAction extends WechatAction {

    public WechatMiniProgramAction(Context context) {
        super(context);
    }

    public void openMiniProgram(String from) {
        IWXAPI api = getApi();
        boolean support = api.isWXAppInstalled();
        // The installed WeChat must report a supported API of at least 620757000.
        support = support && (api.getWXAppSupportAPI() >= 620757000);
        // Restricted to devices at API level 28 or lower; newer devices take the fallback.
        support = support && (Build.VERSION.SDK_INT <= 28);
        if (support) {
            //调起微信
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";
            req.path = ConfigManager.getInstance().getWechatMiniFeedbackPath();
            // Path and type both come from ConfigManager, so they can change without touching this
            // class.
            req.miniprogramType = ConfigManager.getInstance().getWechatMiniType();
            api.sendReq(req);
            // Logged once the request is sent, whatever sendReq returned.
            UMengEventUtils.onEvent("feedback_wechat_applet_click", from);
        } else {
            StoryNavigator.getInstance().openFeedbackType(getContext(), 2);
        }
    }

    @Override
    public void release() {
        // Only delegates, which leaves getApi null afterwards.
        super.release();
    }
}
