/*
 * Hosts the forum list screen by placing a new ForumListFragment into the shared common activity
 * layout when the view is set up.
 */
package com.zallemex.story.forums.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class ForumsActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new ForumListFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
