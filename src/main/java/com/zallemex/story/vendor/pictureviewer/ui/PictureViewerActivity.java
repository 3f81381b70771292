/*
 * Activity that shows PictureViewerFragment inside a shared layout.
 */
package com.zallemex.story.vendor.pictureviewer.ui;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

public class PictureViewerActivity extends BaseActivity {

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Clearing the window background leaves only the fragment's own drawing behind the
        // pictures.
        getWindow().setBackgroundDrawable(null);
        startFragment(new PictureViewerFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }
}
