/*
 * Hosts the login page: initView starts a new LoginFragment in the common activity layout and
 * keeps a reference to it, and analytics records the page as 登录页.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class LoginActivity extends BaseActivity {

    private LoginFragment loginFragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        loginFragment = new LoginFragment();
        startFragment(loginFragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    @Override
    protected String getUmengPageTitle() {
        return "登录页";
    }
}
