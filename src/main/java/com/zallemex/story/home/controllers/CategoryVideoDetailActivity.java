/*
 * Hosts a new CategoryVideoDetailFragment in the generic container layout.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class CategoryVideoDetailActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new CategoryVideoDetailFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_container;
    }
}
