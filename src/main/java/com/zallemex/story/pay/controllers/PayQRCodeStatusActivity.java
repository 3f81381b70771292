/*
 * Hosts OrderStatusFragment2 inside the common activity layout, in the same way as the other
 * payment screens.
 */
package com.zallemex.story.pay.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * Business：【充值】微信二维码扫描后的充值结果界面
 */

public class PayQRCodeStatusActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new OrderStatusFragment2());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
