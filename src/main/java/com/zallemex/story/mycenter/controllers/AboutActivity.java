/*
 * Hosts the about page: initView starts a new AboutFragment inside the shared common activity
 * layout, and the analytics page title reported for it is 关于我们.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 文件描述：关于我们页
 * <p>
 */

public class AboutActivity extends BaseActivity {

    private AboutFragment aboutFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        aboutFragment = new AboutFragment();
        startFragment(aboutFragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    @Override
    protected String getUmengPageTitle() {
        return "关于我们";
    }
}
