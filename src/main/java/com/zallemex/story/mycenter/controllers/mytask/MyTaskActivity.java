/*
 * Activity whose common layout just hosts a MyTaskFragment, started from initView.
 */
package com.zallemex.story.mycenter.controllers.mytask;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 *  我的任务
 */

public class MyTaskActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new MyTaskFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
