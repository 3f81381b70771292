/*
 * Hosts PhoneBindFragment inside the shared common activity layout, starting it as soon as the
 * activity builds its view.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class PhoneBindActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new PhoneBindFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
