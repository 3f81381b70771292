/*
 * Activity that shows coin details by starting a CoinDetailFragment inside the shared common
 * layout from initView.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class TbiDetailActivity extends BaseActivity{

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new CoinDetailFragment());
    }
}
