package com.zallemex.story.thirdparty.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * Tells whether QQ or WeChat is installed, as their SDKs see it. The share and login buttons of
 * a missing app are hidden.
 */
public class AppInstallChecker {

    public static boolean isQqInstalled(Context context) {
        return Tencent.createInstance("YOUR_QQ_APP_ID", context).isQQInstalled(context);
    }

    public static boolean isWechatInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID").isWXAppInstalled();
    }
}
