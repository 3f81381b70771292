/*
 * Hosts the album template chooser: on view creation it creates one BabyAlbumTemplateFragment and
 * starts it inside the shared common activity layout.
 */
package com.zallemex.story.babyalbums.controller;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 相册模板选择页面的容器
 */
public class TemplateChooseActivity extends BaseActivity {
    private BabyAlbumTemplateFragment fragment;
    @Override
    protected void initView(Bundle savedInstanceState) {
        fragment = new BabyAlbumTemplateFragment();
        startFragment(fragment);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
