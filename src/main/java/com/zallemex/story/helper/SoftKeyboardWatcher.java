/*
 * Watches the activity's visible window height through a global layout listener on the decor view
 * and reports soft-keyboard show and hide events to a listener. attach is the only way to set that
 * listener. The first layout records a baseline height, and each later change is compared against
 * the height recorded at the last reported event.
 */
package com.zallemex.story.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.m4399.framework.utils.DensityUtils;

public class SoftKeyboardWatcher {

    private int lastHeight;

    private View rootView;

    private OnKeyboardChangeListener listener;

    public SoftKeyboardWatcher(final Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int h = r.height();
                // Zero means no baseline yet, so the first layout only records its height.
                if (lastHeight == 0) {
                    lastHeight = h;
                    return;
                }
                if (lastHeight == h) { //未变
                    return;
                }
                // Example at density 2: 57dp is 114px. A drop from 1800 to 1000 reports
                // shown(800), and a later rise back to 1800 passes the second test, since -800 is
                // under 114 and 800 is over 80, and reports hidden(800).
                if (lastHeight - h > DensityUtils.dip2px(activity, 57)) { //输入法显示
                    if (listener != null) {
                        listener.onKeyboardShown(lastHeight - h);
                    }
                    // The baseline moves only when an event is reported, so small changes add up
                    // against the old height.
                    lastHeight = h;
                } else if (lastHeight - h < DensityUtils.dip2px(activity, 57) &&
                        Math.abs(lastHeight - h) > DensityUtils.dip2px(activity, 40)) { //输入法隐藏
                    if (listener != null) {
                        listener.onKeyboardHidden(h - lastHeight);
                    }
                    lastHeight = h;
                }
            }
        });
    }

    /**
     * This setter is private, so listeners are set only through attach.
     */
    private void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }

    public static void attach(Activity activity, OnKeyboardChangeListener listener) {
        SoftKeyboardWatcher watcher = new SoftKeyboardWatcher(activity);
        watcher.setListener(listener);
    }

    public interface OnKeyboardChangeListener {

        void onKeyboardShown(int diff);

        void onKeyboardHidden(int diff);
    }
}
