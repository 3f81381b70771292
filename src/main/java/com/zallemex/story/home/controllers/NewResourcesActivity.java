/*
 * Hosts a NewResourcesFragment as the screen's content, started in initView within the layout that
 * includes the player.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 新书上新（页面）
 */

public class NewResourcesActivity extends BaseActivity {
    private NewResourcesFragment newResourcesFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        newResourcesFragment = new NewResourcesFragment();
        startFragment(newResourcesFragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common_with_player;
    }
}
