package com.zallemex.story.myresource.controller;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * Shows MyCollectionEditFragment (route mycenter/collection). The fragment's own layout holds
 * the player bar, so the plain common layout is used, as in MyDownloadActivity.
 */
public class MyCollectionActivity extends BaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

    @Override
    protected String getUmengPageTitle() {
        return "我的收藏";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        MyCollectionEditFragment editFragment = new MyCollectionEditFragment();
        editFragment.setTitle(getString(R.string.my_collection));
        startFragment(editFragment);
    }
}
