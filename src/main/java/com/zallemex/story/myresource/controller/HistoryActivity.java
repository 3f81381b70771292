/*
 * Hosts the history screen: an activity using the layout variant with a player, whose only view
 * setup is to start a HistoryTabFragment as its content.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class HistoryActivity extends BaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common_with_player;
    }

    @Override
    protected String getUmengPageTitle() {
        return "历史记录";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new HistoryTabFragment());
    }

}
