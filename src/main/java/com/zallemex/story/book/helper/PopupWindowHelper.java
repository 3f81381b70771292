/*
 * Computes where a popup goes on screen and dims the window behind it. calculatePopupPosition
 * centres the popup horizontally on the screen. It centres it vertically on the midpoint of the
 * background view, keeping it inside the screen height. setWindowAlpha changes the alpha of the
 * activity's window.
 */
package com.zallemex.story.book.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zallemex.story.common.util.DeviceHelper;

/**
 * PopupWindowHelper
 */

public class PopupWindowHelper {
    /**
     * 计算出弹窗位置
     * @param backView
     *            弹出窗口的背景view
     * @param popView
     *            弹出窗口的view
     */
    public static int[] calculatePopupPosition(Context context, View backView, View popView) {
        int[] location = new int[2];
        int position[] = new int[2];
        backView.getLocationOnScreen(location);

        // 获取该view高,其实并不是屏幕原始的高
        int backViewHeight = backView.getHeight();

        // 获取屏幕高和宽
        int ScreenHeight = DeviceHelper.getDeviceHeightPixels(context);
        int ScreenWidth = DeviceHelper.getDeviceWidthPixels(context);

        // Measuring with 0, 0 means unspecified specs, so the popup reports the size it wants even
        // before it is attached.
        popView.measure(0, 0);
        int popHeight = popView.getMeasuredHeight();
        int popWidth = popView.getMeasuredWidth();

        // 计算出对话框应该显示在屏幕的绝对高
        int absoluteHeight = location[1] + backViewHeight / 2 - popHeight / 2;
        // Example: with a screen of 1920, the view top at 1800, a view height of 100 and a popup
        // of 400, 1800+50-200=1650; 1650+400 > 1920, so the top moves to 1520.
        if (absoluteHeight + popHeight > ScreenHeight) {
            absoluteHeight = ScreenHeight - popHeight;
        }
        // A popup taller than the screen, or a view near the top, is pinned to the top edge.
        if (absoluteHeight < 0) {
            absoluteHeight = 0;
        }

        position[0] = ScreenWidth / 2 - popWidth / 2;
        position[1] = absoluteHeight;
        return position;
    }

    /**
     * 改变弹出窗口的背后屏幕的透明度
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        // Returns silently when the activity has no window.
        if (activity.getWindow() == null) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The changed params only take effect once set back on the window.
        activity.getWindow().setAttributes(lp);
    }
}
