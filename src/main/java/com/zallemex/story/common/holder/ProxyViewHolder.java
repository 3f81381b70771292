/*
 * Delegates all binding and playback display to a ResourceViewHolder created over the item view in
 * applyType; the plain and indexed bind calls, recycling, playback refresh and the two click
 * listeners each forward to it.
 */
package com.zallemex.story.common.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.helper.ResourceViewHolder;

public class ProxyViewHolder extends IndexedViewHolder
{
    /**
     * Assigned from applyType during the super constructor; it has no initializer, so that
     * assignment survives once the constructor returns.
     */
    private ResourceViewHolder itemHelper;

    public ProxyViewHolder(Context context, View itemView, int type)
    {
        super(context, itemView, type);
    }

    @Override
    public void applyType(int type)
    {
        itemHelper = new ResourceViewHolder(getContext(), itemView);
    }

    @Override
    public void bindItem(StoryListItemModel itemModel)
    {
        itemHelper.bind(itemModel);
    }

    @Override
    public void bind(StoryListItemModel itemModel, int index)
    {
        itemHelper.bindWithIndex(itemModel, index);
    }

    @Override
    public void onViewRecycled()
    {
        super.onViewRecycled();
        itemHelper.recycle();
    }


    @Override
    protected void refreshView()
    {
        itemHelper.refreshPlayingState();
    }

    public void setClickListener(View.OnClickListener l)
    {
        itemHelper.setAudioPlayListener(l);
    }

    public void setAltClickListener(View.OnClickListener l)
    {
        itemHelper.setBookPlayListener(l);
    }
}
