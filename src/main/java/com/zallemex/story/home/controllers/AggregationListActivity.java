package com.zallemex.story.home.controllers;

import android.os.Bundle;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * Hosts a HomeListFragment (one aggregate page; extras "id" and "name").
 */
public class AggregationListActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new HomeListFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
