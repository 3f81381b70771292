/*
 * Hosts the picture viewer: when its view is set up, it starts a PictureDetailFragment and hands
 * it the launching intent's extras.
 */
package com.zallemex.story.common.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class PictureDetailActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new PictureDetailFragment(), getIntent().getExtras());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common_picture_container;
    }
}
