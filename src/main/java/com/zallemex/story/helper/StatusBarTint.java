/*
 * Colors the status bar, optionally darkened by an alpha amount. On Lollipop and later it sets the
 * window's status-bar color directly. On KitKat it makes the status bar translucent and places a
 * colored view of status-bar height in the decor view. It then makes content children fit system
 * windows, except in BaseToolBarActivity.
 */
package com.zallemex.story.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.m4399.support.controllers.BaseToolBarActivity;

public class StatusBarTint {

    public static void setStatusBarColor(Activity activity, int color) {
        // Alpha 0 makes blendColor return the color unchanged.
        setStatusBarColorAlpha(activity, color, 0);
    }

    public static void setStatusBarColorAlpha(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucency is cleared and bar-background drawing is enabled so that
            // setStatusBarColor takes effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(blendColor(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            addStatusBarView((ViewGroup) activity.getWindow().getDecorView(), color, alpha);
            // BaseToolBarActivity subclasses are skipped here, so their content padding is left as
            // it is.
            if (!(activity instanceof BaseToolBarActivity)) {
                setContentFitsSystemWindows(activity, true);
            }
        }
    }

    /**
     * 混合颜色
     *
     * @param color 原来的颜色
     * @param alpha 颜色的 alpha 0-255
     */
    private static int blendColor(int color, int alpha) {
        // The result is the color scaled toward black and made fully opaque. Example: 0xFF336699
        // with alpha 51 gives a factor of 0.8, and the channels become 41, 82 and 122, so the
        // result is 0xFF29527A. The +0.5 rounds each channel to the nearest integer.
        if (alpha == 0) return color;
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    private static void addStatusBarView(ViewGroup decorView, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int blendColor = blendColor(color, alpha);
            // android.R.id.custom marks the added bar view, so repeated calls recolor the same
            // view instead of stacking new ones.
            View statusBarView = decorView.findViewById(android.R.id.custom);
            // A new view is created only for a non-zero color, but a view that already exists is
            // recolored even to 0.
            if (statusBarView == null && blendColor != 0) {
                statusBarView = new View(decorView.getContext());
                statusBarView.setId(android.R.id.custom);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(decorView.getContext()));
                decorView.addView(statusBarView, layoutParams);
            }
            if (statusBarView != null) {
                statusBarView.setBackgroundColor(blendColor);
            }
        }
    }

    private static void setContentFitsSystemWindows(Activity activity, boolean fits) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        final int childCount = contentView.getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View childView = contentView.getChildAt(index);
            if (childView instanceof ViewGroup) {
                // Fitting system windows pads each child below the translucent bar;
                // setClipToPadding uses the same flag.
                childView.setFitsSystemWindows(fits);
                ((ViewGroup) childView).setClipToPadding(fits);
            }
        }
    }

    private static int getStatusBarHeight(Context c) {
        // The height comes from the platform's status_bar_height dimen, looked up by name.
        int statusBarHeightId = c.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        return c.getResources().getDimensionPixelSize(statusBarHeightId);
    }
}
