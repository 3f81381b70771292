package com.m4399.support.controllers;

import android.view.View;

/**
 * 双击监听：两次点击间隔不超过300ms时回调onDoubleClick
 */
public abstract class OnDoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_CLICK_INTERVAL = 300;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= DOUBLE_CLICK_INTERVAL) {
            // A third quick click starts a new pair instead of firing again.
            lastClickTime = 0;
            onDoubleClick(v);
        } else {
            lastClickTime = now;
        }
    }

    protected abstract void onDoubleClick(View v);
}
