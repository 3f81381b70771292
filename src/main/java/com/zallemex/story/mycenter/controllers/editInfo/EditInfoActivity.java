/*
 * Hosts EditInfoFragment in the shared common layout; initView creates the fragment and hands it
 * to BaseActivity's startFragment.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 编辑个人资料界面
 */
public class EditInfoActivity extends BaseActivity {

    EditInfoFragment fragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        fragment = new EditInfoFragment();
        startFragment(fragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
