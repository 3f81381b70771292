package com.zallemex.story.home.controllers;

import android.os.Bundle;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * Hosts a ContentListFragment (albums of one category; extras "id" and "name").
 */
public class AlbumListActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new ContentListFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
