/*
 * Wraps the content view built by the base fragment in a PtrSwipeRefreshLayout when the pull mode
 * allows pull-down refresh, with the fragment itself as the refresh listener. The wrap runs in
 * onCreateView after the superclass has built the view, so subclasses pick the mode by overriding
 * getPullMode; in modes 1 and 3 the layout stays null and checkCanDoRefresh returns false.
 */
package com.m4399.support.controllers;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.support.widget.PtrSwipeRefreshLayout;

/**
 * 支持下拉刷新的Fragment。下拉模式（getPullMode）：0 只下拉刷新，1 只加载更多，2 下拉刷新和加载更多，3 都不支持。
 * 模式0和2时，子类布局被包在一个PtrSwipeRefreshLayout里，下拉时回调onRefresh。
 */
public abstract class PullToRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected PtrSwipeRefreshLayout mPtrFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int pullMode = getPullMode();
        if (mPtrFrameLayout == null && (pullMode == 0 || pullMode == 2)
                && mainViewLayout != null && mainViewLayout.getParent() instanceof ViewGroup) {
            // The content keeps its place and size in the frame; only the refresh layout wraps it.
            ViewGroup parent = (ViewGroup) mainViewLayout.getParent();
            int index = parent.indexOfChild(mainViewLayout);
            ViewGroup.LayoutParams params = mainViewLayout.getLayoutParams();
            // The content must leave its old parent before the refresh layout can take it, since a
            // view has only one parent; the saved index and layout params let the refresh layout
            // take the content's former slot.
            parent.removeView(mainViewLayout);
            mPtrFrameLayout = new PtrSwipeRefreshLayout(getContext());
            mPtrFrameLayout.addView(mainViewLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mPtrFrameLayout.setOnRefreshListener(this);
            parent.addView(mPtrFrameLayout, index, params);
        }
        return view;
    }

    /**
     * 下拉刷新布局，不支持下拉刷新时为null
     */
    public PtrSwipeRefreshLayout getPtrFrameLayout() {
        return mPtrFrameLayout;
    }

    /**
     * 能否开始下拉刷新：支持下拉且内容已在顶部
     */
    public boolean checkCanDoRefresh() {
        return mPtrFrameLayout != null && !mPtrFrameLayout.canChildScrollUp();
    }

    protected int getPullMode() {
        return 0;
    }
}
