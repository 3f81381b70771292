/*
 * Placeholder row of fixed type 99 that shows no data: applyType, run from the base constructor,
 * makes the item view unclickable and silent, and the bind and refresh hooks do nothing, so
 * playback callbacks leave it unchanged.
 */
package com.zallemex.story.common.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.common.model.StoryListItemModel;

/**
 * 停用的ViewHolder
 *
 */
public class DisabledViewHolder extends IndexedViewHolder
{
    public DisabledViewHolder(Context context, View itemView)
    {
        super(context, itemView, 99);
    }

    @Override
    public void applyType(int type)
    {
        itemView.setEnabled(false);
        itemView.setSoundEffectsEnabled(false);
    }

    @Override
    public void bindItem(StoryListItemModel itemModel)
    {
        //没有内容
    }

    @Override
    public void bind(StoryListItemModel itemModel, int index)
    {
        //没有内容
    }

    @Override
    protected void refreshView()
    {
        //没有内容
    }

}
