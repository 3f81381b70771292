/*
 * Adds a pull-to-refresh API over SwipeRefreshLayout. refreshComplete and autoRefresh only set the
 * spinner state. The pull gesture is blocked while any visible view anywhere in the subtree can
 * still scroll toward its top.
 */
package com.m4399.support.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新布局
 */
public class PtrSwipeRefreshLayout extends SwipeRefreshLayout {

    public PtrSwipeRefreshLayout(Context context) {
        super(context);
    }

    public PtrSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 结束刷新
     */
    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * 显示刷新中，不回调OnRefreshListener
     */
    public void autoRefresh() {
        setRefreshing(true);
    }

    /**
     * The content is usually a layout holding the list, so any visible scrolled descendant blocks
     * the pull, not only the direct child.
     */
    @Override
    public boolean canChildScrollUp() {
        return canScrollUp(this);
    }

    /**
     * Depth-first walk that returns true at the first visible descendant, at any depth, that can
     * scroll up (direction -1). It returns false for a group with no children.
     */
    private static boolean canScrollUp(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // An invisible or gone child is skipped together with its whole subtree, so a hidden
            // list never blocks the pull.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
            if (child instanceof ViewGroup && canScrollUp((ViewGroup) child)) {
                return true;
            }
        }
        return false;
    }
}
