/*
 * Supplies the settings that the inherited toolbar scroll helper reads for the my-center screen: a
 * width ratio value, a dark toolbar color resource and a flag that keeps the title hidden.
 */
package com.zallemex.story.mycenter.helper;

import android.support.v7.widget.RecyclerView;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.common.util.ToolbarScrollHelper;

/**
 * 我的—顶部分割线
 */

public class MyCenterDivider extends ToolbarScrollHelper {

    public MyCenterDivider(BaseActivity activity, RecyclerView recyclerView){
        super(activity, recyclerView);
    }

    @Override
    public int getWidthRatio() {
        return 215;
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.hei_261d21;
    }

    @Override
    public boolean shouldShowTitle(){
        return false;
    }
}
