/*
 * Starts QQ login through the shared ActionManager, whose qqAuthListener posts the outcome on the
 * auth bus tag.
 */
package com.zallemex.story.thirdparty.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.zallemex.story.thirdparty.ActionManager;
import com.zallemex.story.thirdparty.QqAction;

public class QqLoginAction extends QqAction {

    public QqLoginAction(Activity activity) {
        super(activity);
    }

    public boolean login() {
        Context context = getContext();
        Tencent tencent = getTencent();
        // Null after release or when no context is held.
        if (context == null || tencent == null) {
            return false;
        }
        // The constructor only accepts an Activity, so this cast holds.
        Activity activity = (Activity) context;
        if (!tencent.isSupportSSOLogin(activity)) {
            showQqMissingTip();
            return false;
        }
        boolean sessionValid = tencent.isSessionValid();
        // An existing valid session returns false without starting a login, so no auth result is
        // posted.
        if (sessionValid) {
            return false;
        }
        // Must come before login so that the activity result is routed to qqAuthListener.
        ActionManager.getInstance().setAuthType(0);
        tencent.login(activity, "get_simple_userinfo", getAuthListener());
        return true;
    }

    private IUiListener getAuthListener() {
        return ActionManager.getInstance().qqAuthListener;
    }
}
