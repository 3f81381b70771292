/*
 * Hosts a ManuscriptFragment, which shows the text of one audio resource, inside a plain container
 * layout.
 */
package com.zallemex.story.listen.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * 听单文稿展示页
 */

public class ListenManuscriptActivity extends BaseActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_container;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new ManuscriptFragment());
    }


}
