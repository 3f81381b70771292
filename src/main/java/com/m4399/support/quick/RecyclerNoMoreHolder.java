/*
 * A holder for the list's no-more footer that binds nothing; initView is empty, so its layout
 * shows as inflated.
 */
package com.m4399.support.quick;

import android.content.Context;
import android.view.View;

/**
 * 列表底部“没有更多”视图的Holder
 */
public class RecyclerNoMoreHolder extends RecyclerQuickViewHolder {

    public RecyclerNoMoreHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
    }
}
