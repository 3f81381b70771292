// Stand-in for the Weibo SDK's WbShareHandler (com.sina.weibo.sdk), which no registry serves. Sharing
// runs in the Weibo app, which is not rebuilt. When Weibo is installed (the package manager knows its
// package) the post's text and link are handed to it as a plain send; otherwise the share fails, and
// the failure comes back the way Weibo answers: the activity is brought back with "_weibo_resp_errcode"
// 2 in its new intent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        StringBuilder text = new StringBuilder();
        if (message.textObject != null && message.textObject.text != null) {
            text.append(message.textObject.text);
        }
        if (message.mediaObject != null && message.mediaObject.actionUrl != null) {
            text.append(text.length() > 0 ? " " : "").append(message.mediaObject.actionUrl);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        if (isWeiboInstalled()) {
            activity.startActivity(send);
        } else {
            Intent failed = new Intent(activity, activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("_weibo_resp_errcode", 2);
            activity.startActivity(failed);
        }
    }

    private boolean isWeiboInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
