/*
 * Hosts identity verification by starting an IdVerificationFragment inside the container layout,
 * not the common layout used by the other hosts.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class IdVerificationActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new IdVerificationFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_container;
    }
}
