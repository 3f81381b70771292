/*
 * Web view screen whose start URL and toolbar title come from intent extras read in initData.
 * getStartUrl and initToolBar then return the stored values.
 */
package com.zallemex.story.mycenter.controllers;

import android.content.Intent;

import com.zallemex.story.R;
import com.zallemex.story.webview.WebViewActivity2;

public class ShopActivity extends WebViewActivity2 {

    private String title;
    private String url;

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        // A missing extra leaves the field null.
        title = intent.getStringExtra("intent.extra.nav.title");
        url = intent.getStringExtra("intent.extra.webview.url");
    }

    @Override
    protected String getStartUrl() {
        return url;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_webview;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle(title);
    }
}
