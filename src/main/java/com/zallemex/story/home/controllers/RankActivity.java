/*
 * Screen that starts a RankFragment from initView inside the shared layout that includes the
 * player.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 排行榜Activity
 */

public class RankActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new RankFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common_with_player;
    }
}
