/*
 * Minimal base holder whose initView and bind do nothing; subclasses override initView to find
 * their views and bind to fill them from a StoryListItemModel.
 */
package com.zallemex.story.common.holder;

import android.content.Context;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;

public class SimpleViewHolder extends RecyclerQuickViewHolder {

    public SimpleViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
    }

    public void bind(StoryListItemModel itemModel) {

    }

}
