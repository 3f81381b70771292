/*
 * Sets the activity transition animation that BaseRouter uses when opening pages. The root screens
 * NavigationActivity and SplashActivity get no animation. Other pages slide in from the right and
 * out to the left, unless the options bundle names other animation resources.
 */
package com.zallemex.story.manager.router;

import android.app.Activity;
import android.os.Bundle;

import com.m4399.framework.router.BaseRouter;
import com.zallemex.story.R;
import com.zallemex.story.navigation.controllers.NavigationActivity;
import com.zallemex.story.navigation.controllers.SplashActivity;

public class TransitionRouter extends BaseRouter {
    @Override
    protected void overridePendingTransition(Activity activity, Bundle options) {
        if (activity instanceof NavigationActivity
            || activity instanceof SplashActivity) {
            //根结点页面,不需要过渡效果
            activity.overridePendingTransition(0, 0);
        } else {
            int inFlagId = R.anim.mtd_window_slide_in_right;
            int outFlagId = R.anim.mtd_window_slide_out_left;
            if (options != null) {
                // Each key falls back to its default on its own, so a bundle may override only the
                // enter animation or only the exit animation.
                inFlagId = options.getInt("bundle_key_open_enter_anim", R.anim.mtd_window_slide_in_right);
                outFlagId = options.getInt("bundle_key_open_exit_anim", R.anim.mtd_window_slide_out_left);
            }
            activity.overridePendingTransition(inFlagId, outFlagId);
        }
    }
}
