/*
 * Resizes an activity's root content view to the height of the window's visible display frame each
 * time a global layout pass reports that height changed, so the content shrinks when something
 * such as a soft keyboard covers part of the window. The public entry attaches a listener to the
 * first child of the content container and returns it so the caller can remove it later. The
 * listener keeps state across callbacks: the last height applied, whether an offset was detected,
 * and the offset itself. A separate helper reads the platform navigation bar height dimension.
 */
package com.m4399.support.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class ActivityResizeHelper {

    /**
     * Returns null without registering anything when the content container has no child yet, so
     * call it only after the content view is set. The returned listener stays attached to the
     * child's ViewTreeObserver until the caller removes it.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener resolveHeightOnKeyboardShow(final Activity activity) {
        FrameLayout contentContainer = activity.findViewById(android.R.id.content);
        final View contentChild = contentContainer.getChildAt(0);
        if (contentChild == null) {
            return null;
        }
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Last visible height handled; it starts at 0, so the first callback with a nonzero
            // height always proceeds.
            int lastHeight;
            int navBarOffset;
            // Null until the first callback that gets past the height check; that callback decides
            // once, for the listener's lifetime, whether an offset exists.
            Boolean navBarDetected;

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && contentChild.getFitsSystemWindows()) {
                    // fitsSystemWindows为true时不调整布局高度，每次回调都需要重新判断
                    return;
                }
                int visibleHeight = getVisibleFrameHeight(contentChild);
                // Returning on an unchanged height breaks the loop: the requestLayout below
                // triggers another global layout, which then stops here.
                if (visibleHeight == lastHeight) {
                    return;
                }
                lastHeight = visibleHeight;
                int currViewHeight = getViewHeight(contentChild);
                // 首次回调时可视高度与视图高度不一致，说明存在需要从可视高度中扣除的偏移
                if (navBarDetected == null) {
                    navBarDetected = (visibleHeight != currViewHeight);
                }

                // The offset is captured once, and a zero view height postpones the capture.
                // Example: visible 1800 and view 1700 give offset 100, so the view is set to 1700;
                // a later visible height of 1000 gives 900. If no offset was detected, the offset
                // stays 0 and the view takes the full visible height.
                if (currViewHeight != 0 && navBarDetected) {
                    if (navBarOffset == 0) {
                        navBarOffset = visibleHeight - currViewHeight;
                    }
                }

                // Writes into the child's existing layout params, so the child must already have
                // them; requestLayout makes the new height take effect.
                contentChild.getLayoutParams().height = visibleHeight - navBarOffset;
                contentChild.requestLayout();
            }

        };
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        return globalLayoutListener;
    }

    private static int getViewHeight(View v) {
        return v.getHeight();
    }

    /**
     * Looks up the platform dimension named navigation_bar_height and returns its size in pixels.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * 获取view所在窗口的可见区域高度
     */
    private static int getVisibleFrameHeight(View view) {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Returns the visible frame height in pixels; that frame excludes system decorations such
        // as a shown soft keyboard.
        return r.bottom - r.top;
    }
}
