/*
 * Activity that shows the common layout and starts MyTbiFragment inside it from initView.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class MyTbiActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new MyTbiFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
