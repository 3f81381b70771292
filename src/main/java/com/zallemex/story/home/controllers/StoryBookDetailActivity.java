/*
 * Screen that starts a StoryBookDetailFragment in the common layout and keeps a reference to it.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 绘本详情Activity
 */

public class StoryBookDetailActivity extends BaseActivity {
	private StoryBookDetailFragment fragment;
	@Override
	protected void initView(Bundle savedInstanceState) {
		fragment = new StoryBookDetailFragment();
		startFragment(fragment);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.mtd_activity_common;
	}

}
