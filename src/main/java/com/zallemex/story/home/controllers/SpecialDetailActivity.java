/*
 * Detail screen that hosts a SpecialDetailFragment. It makes the status bar transparent and turns
 * off the base class's immersive content handling.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;

/**
 * 专题详情
 */
public class SpecialDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate, once the base setup has run.
        ToolbarHelper.setTransparentStatusBar(this);
    }

    @Override
    protected void resolveContentImmersiveMode() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new SpecialDetailFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
