/*
 * Adjusts window flags, status bar colour and view padding so content can draw under the status
 * bar while the toolbar and content keep clear of the system bars. Most methods return early below
 * API 21, where setStatusBarColor does not exist; heights come from the platform's
 * status_bar_height and navigation_bar_height dimensions.
 */
package com.m4399.support.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：内容延伸到状态栏下，标题栏让出状态栏的高度
 */
public class StatusBarHelper {

    /**
     * 状态栏高度，单位px
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 内容延伸到透明的状态栏下（API 21起）
     */
    public static void expandLayoutContentToStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The window paints the colour given to setStatusBarColor only with the translucent flag
        // off and the system-bar-background flag on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 导航栏半透明时，内容底部让出导航栏的高度
     */
    public static void fitsNavigationBar(Activity activity) {
        Window window = activity.getWindow();
        // Only a window that already has the translucent navigation flag gets bottom padding;
        // otherwise nothing changes.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) == 0) {
            return;
        }
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        View content = activity.findViewById(android.R.id.content);
        if (resourceId > 0 && content != null) {
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), content.getPaddingRight(),
                    activity.getResources().getDimensionPixelSize(resourceId));
        }
    }

    /**
     * 内容延伸到状态栏下时，标题栏加高并下移状态栏的高度
     */
    public static void fitsToolbarOnBackgroundImage(Toolbar toolbar) {
        if (toolbar == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(toolbar.getContext());
        // The height is added to the current padding, so calling this twice on one toolbar pushes
        // its content down twice.
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Only a fixed pixel height grows; match_parent and wrap_content are negative and are left
        // alone.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
        }
    }

    /**
     * 设置状态栏颜色（API 21起）
     *
     * @param alpha 叠加黑色的透明度 0-255，0为原色
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha 0 gives factor 1 and the colour unchanged, 255 gives 0 and black; with alpha 51
        // the factor is 0.8 and a red channel of 200 becomes 160; the result is opaque whatever
        // the colour's own alpha.
        float a = 1 - alpha / 255f;
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * a + 0.5),
                (int) (Color.green(color) * a + 0.5), (int) (Color.blue(color) * a + 0.5)));
    }
}
