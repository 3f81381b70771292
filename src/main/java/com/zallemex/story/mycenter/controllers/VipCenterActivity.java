/*
 * Activity titled "VIP中心" that starts a VipCenterFragment inside the shared common activity layout
 * from initView.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class VipCenterActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle("VIP中心");
        startFragment(new VipCenterFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
