/*
 * Full-screen web video page built on WebViewActivity2. The start URL comes from an intent extra,
 * and the toolbar is hidden, leaving only a back button floating over the page. The button shows
 * while a finger is down and hides 3 s after the finger lifts or the activity resumes. The
 * main-thread handler that runs the hide task is cleared in onDestroy.
 */
package com.zallemex.story.home.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.webview.WebViewActivity2;
import com.zallemex.story.webview.WebViewLayout;

/**
 * 视频详情
 */

public class VideoDetailWebActivity extends WebViewActivity2 {

    private String url;
    private View backButton;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance is shared by postDelayed and removeCallbacks, so a pending hide can be
     * cancelled.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        // Read from getIntent() rather than the intent parameter; a missing extra reaches
        // getStartUrl as null.
        url = getIntent().getStringExtra("intent.extra.webview.url");
    }

    @Override
    protected String getStartUrl() {
        return url;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // 设置全屏
        ToolbarHelper.setTransparentStatusBar(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 确保返回按钮可见
        backButton = findViewById(R.id.btn_back);
        // Raised above the web content, so it stays tappable over the page.
        backButton.bringToFront();
        backButton.setOnClickListener(this::onNavBackClick);

        // 初始化按钮可见性
        setControlsVisible(true);
    }

    private void onNavBackClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Schedules a hide, so the button that initView showed disappears 3 s after resume unless
        // a touch shows it again.
        setControlsVisible(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sees every touch before the web view does, and still passes each one on to super, so the
        // page keeps receiving input.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            setControlsVisible(true);
        } else if (action == MotionEvent.ACTION_UP) {
            setControlsVisible(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setControlsVisible(boolean isVisible) {
        if (backButton == null) return;
        if (isVisible) {
            // Cancels any pending hide, so a hide scheduled by an earlier ACTION_UP cannot take
            // the button away while a finger is down.
            handler.removeCallbacks(hideControlsTask);
            backButton.setVisibility(View.VISIBLE);
        } else {
            // Does not cancel earlier posts, so several hide tasks can be pending at once. Each
            // one only makes the button invisible.
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending message, so hideControlsTask does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        getToolBar().setVisibility(View.GONE);
    }

    @Override
    protected String getUmengPageTitle() {
        return "Web视频";
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewLayout exView, String url) {
        // Returns false for every URL, which leaves the loading to the default handling.
        return false;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common_web;
    }
}
