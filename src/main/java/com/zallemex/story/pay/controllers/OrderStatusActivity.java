/*
 * Hosts an OrderStatusFragment, which polls and displays the payment result, inside the common
 * activity layout.
 */
package com.zallemex.story.pay.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * Business：【充值】充值结果界面Activity
 */
public class OrderStatusActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new OrderStatusFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
