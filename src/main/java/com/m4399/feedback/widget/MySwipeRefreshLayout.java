/*
 * Swipe-to-refresh container that decides whether a pull-down belongs to the child by checking a
 * descendant with id recycler_view instead of its default target. canChildScrollUp finds and
 * caches that view on first use and then asks whether it can still scroll upward; while it can,
 * the pull scrolls the child and no refresh starts.
 */
package com.m4399.feedback.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.m4399.feedback.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Found once by ensureTargetView and reused on every later call.
     */
    private View targetView;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        ensureTargetView();
        // Older platforms get manual checks: a list counts as scrolled if its first visible row is
        // past 0 or that row's top is above the top padding. For example, position 0 with its top
        // at -10 and padding 0 returns true.
        if (Build.VERSION.SDK_INT < 14) {
            if (targetView instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) targetView;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return targetView.getScrollY() > 0;
            }
        }
        // A direction of -1 asks about scrolling up, toward the start of the content.
        return ViewCompat.canScrollVertically(targetView, -1);
    }

    /**
     * 获取 recyclerview
     */
    private void ensureTargetView() {
        // findViewById searches this layout and its descendants; the lookup fails loudly instead
        // of letting canChildScrollUp work on null.
        if (this.targetView == null) {
            // 需要有一个 id 为 recycler_view 的 ui
            targetView = findViewById(R.id.recycler_view);
            if (this.targetView == null) {
                throw new RuntimeException("必须提供 id recycler_view");
            }
        }
    }

}
