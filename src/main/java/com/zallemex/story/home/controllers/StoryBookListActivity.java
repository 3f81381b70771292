/*
 * Picture-book list screen. It sets a preference flag, starts a StoryBookListFragment and reports
 * its page title to analytics.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.framework.config.Config;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.common.config.PreferenceKey;

/**
 * 绘本列表Activity
 */

public class StoryBookListActivity extends BaseActivity {
	private StoryBookListFragment fragment;
	@Override
	protected void initView(Bundle savedInstanceState) {
		// Written on every opening, before the fragment starts.
		Config.setValue(PreferenceKey.IS_DAILY_STORY_ICON_NEED_CHANGE, true);
		fragment = new StoryBookListFragment();
		startFragment(fragment);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.mtd_activity_common;
	}
	@Override
	protected String getUmengPageTitle() {
		return "绘本故事";
	}

}
