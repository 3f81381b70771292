/*
 * Hosts one SpecialTopicDetailListFragment with a fixed title, and relays resume, pause and
 * destroy to a PlayInCellularHelper. The helper is created in initView before the fragment starts
 * and released in onDestroy.
 */
package com.zallemex.story.home.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.listen.helper.PlayInCellularHelper;

public class SpecialTopicDetailListActivity extends BaseActivity {

    private SpecialTopicDetailListFragment topicFragment;
    private PlayInCellularHelper cellularHelper;
    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        cellularHelper = new PlayInCellularHelper(this);
        topicFragment = new SpecialTopicDetailListFragment();
        topicFragment.setTitle("专题详情");
        startFragment(topicFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cellularHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cellularHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cellularHelper.onDestroy();
        // Cleared after destroy; onResume and onPause call the helper without a null check, so
        // they must not run after this point.
        cellularHelper = null;
    }

}
