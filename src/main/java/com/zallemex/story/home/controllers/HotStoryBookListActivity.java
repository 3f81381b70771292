/*
 * Hosts a HotBookListFragment as the screen's only content, created and started in initView inside
 * the shared common layout.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class HotStoryBookListActivity extends BaseActivity {
    private HotBookListFragment hotStoryFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        hotStoryFragment = new HotBookListFragment();
        startFragment(hotStoryFragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
