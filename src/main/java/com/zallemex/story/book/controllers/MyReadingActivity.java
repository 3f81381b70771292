/*
 * Hosts a MyReadingFragment in the shared container layout: initView starts the fragment, and
 * getLayoutID supplies that layout.
 */
package com.zallemex.story.book.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class MyReadingActivity extends BaseActivity {
    protected void initView(Bundle savedInstanceState) {
        this.startFragment(new MyReadingFragment());
    }

    protected int getLayoutID() {
        return R.layout.mtd_activity_container;
    }
}
