/*
 * Hosts EditNickFragment in the shared common layout; initView creates the fragment and hands it
 * to BaseActivity's startFragment.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 编辑昵称界面
 */
public class EditInfoNickActivity extends BaseActivity {

    EditNickFragment fragment;

    @Override
    protected void initView(Bundle savedInstanceState) {
        fragment = new EditNickFragment();
        startFragment(fragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
