/*
 * Hosts the account security page by starting an AccountSecurityFragment inside the common
 * activity layout; the fragment does all binding work.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class AccountSecurityActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new AccountSecurityFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
