/*
 * Hosts a StoryHomeFragment inside a layout that includes the player, and names the screen "听故事"
 * for analytics.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class ListenStoryCategoryActivity extends BaseActivity {
    private StoryHomeFragment listenStoryFragment;

    @Override protected void initView(Bundle savedInstanceState) {
        listenStoryFragment = new StoryHomeFragment();
        startFragment(listenStoryFragment);
    }

    @Override protected int getLayoutID() {
        return R.layout.mtd_activity_common_with_player;
    }

    @Override protected String getUmengPageTitle() {
        return "听故事";
    }

}
