/*
 * Configures the ToolbarScrollHelper base by returning fixed settings: the title is always shown,
 * the toolbar colour comes from the primary colour resource and the width ratio is 153.
 */
package com.zallemex.story.home.decoration;

import android.support.v7.widget.RecyclerView;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.common.util.ToolbarScrollHelper;

/**
 * 功能：导航控制
 */
public class NavShareBar extends ToolbarScrollHelper {
    public NavShareBar(BaseActivity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public boolean shouldShowTitle() {
        return true;
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.defaultAppPrimaryColor;
    }

    @Override
    public int getWidthRatio() {
        // Returned unchanged to the base class, which alone interprets it.
        return 153;
    }

}
