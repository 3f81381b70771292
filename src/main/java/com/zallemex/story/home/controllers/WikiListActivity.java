/*
 * Activity that only starts WikiSourceFragment inside the shared single-container layout.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * Hosts a WikiSourceFragment (teaching material grouped by day).
 */
public class WikiListActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new WikiSourceFragment());
    }

    @Override
    protected int getLayoutID() {
        // Same layout as AlbumListActivity.
        return R.layout.mtd_activity_common;
    }
}
