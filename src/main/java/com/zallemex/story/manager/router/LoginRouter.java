/*
 * Opens a page only for a logged-in user. Otherwise it sends the user to the login page, and the
 * requested path is dropped rather than opened after login. Opens made while logged in get
 * TransitionRouter's animations.
 */
package com.zallemex.story.manager.router;

import android.content.Context;
import android.os.Bundle;

import com.m4399.framework.router.ILoginedRouter;
import com.zallemex.story.application.ConfigManager;

public class LoginRouter extends TransitionRouter implements ILoginedRouter {
    @Override
    public void open(String path, Bundle options, Context context, boolean requestRootView, int requestCode, int... flags) {
        if (!ConfigManager.getInstance().isLoggedIn()) {
            //如果没有登录,那么转到登录页面并返回
            confirmAuth(context);
        } else {
            super.open(path, options, context, requestRootView, requestCode, flags);
        }
    }

    @Override
    public void confirmAuth(Context context) {
        // Opens login with null options, so the login page gets the default slide animations.
        StoryNavigator.getInstance().openLogin(context, null);
    }
}
