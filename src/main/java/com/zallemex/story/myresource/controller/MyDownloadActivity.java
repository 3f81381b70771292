/*
 * Hosts the downloads screen in the plain common layout. It creates a MyDownloadEditFragment,
 * titles it "my download" and starts it, keeping a reference in editFragment.
 */
package com.zallemex.story.myresource.controller;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class MyDownloadActivity extends BaseActivity {

    private MyDownloadEditFragment editFragment;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    @Override
    protected String getUmengPageTitle() {
        return "我的下载";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        editFragment = new MyDownloadEditFragment();
        // The title is set before startFragment, so the fragment has it from the start.
        editFragment.setTitle(getString(R.string.my_download));
        startFragment(editFragment);
    }

}
