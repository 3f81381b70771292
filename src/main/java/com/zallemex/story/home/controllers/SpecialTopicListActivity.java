/*
 * Screen that starts a SpecialTopicListFragment in the common layout and reports its own page
 * title to analytics.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 专题列表Activity
 */

public class SpecialTopicListActivity extends BaseActivity {
	private SpecialTopicListFragment fragment;
	@Override
	protected void initView(Bundle savedInstanceState) {
		fragment = new SpecialTopicListFragment();
		startFragment(fragment);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.mtd_activity_common;
	}

	@Override
	protected String getUmengPageTitle() {
		return "专题列表";
	}

}
