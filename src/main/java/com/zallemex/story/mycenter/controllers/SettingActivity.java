/*
 * Hosts the settings screen: the activity uses the common layout, starts a single SettingFragment
 * from initView, and reports a fixed page title string.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class SettingActivity extends BaseActivity {
    private SettingFragment settingFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        settingFragment = new SettingFragment();
        startFragment(settingFragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    @Override
    protected String getUmengPageTitle() {
        return "设置页";
    }
}
