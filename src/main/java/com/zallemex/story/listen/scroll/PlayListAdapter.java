/*
 * Adapter for the play list. Every row uses one layout and one view type, 0, and is shown by a
 * PlayListItemHolder. Creating and binding holders go through the protected createPlayListHolder
 * and bindPlayListHolder, which a subclass can override. Binding reads the model at the data index
 * and passes index + 1, so rows are numbered from 1; the holder zero-pads the number, so data
 * index 0 shows as "01".
 */
package com.zallemex.story.listen.scroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.listen.holder.PlayListItemHolder;

public class PlayListAdapter extends RecyclerQuickAdapter<StoryListItemModel, PlayListItemHolder> {

    @Override
    protected int getItemLayoutID(int type) {
        return R.layout.mtd_recyclerview_play_list_item;
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected PlayListItemHolder createItemViewHolder(View itemView, int itemViewType) {
        return createPlayListHolder(itemView, itemViewType);
    }

    @Override
    protected void onBindItemViewHolder(PlayListItemHolder holder, int position, int index, boolean isInEditMode) {
        bindPlayListHolder(holder, position, index, isInEditMode);
    }

    public PlayListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    protected PlayListItemHolder createPlayListHolder(View itemView, int viewType) {
        return new PlayListItemHolder(getContext(), itemView);
    }

    protected void bindPlayListHolder(PlayListItemHolder holder, int position, int index, boolean isInEditMode) {
        holder.bindItem(getData().get(index), index + 1);
    }
}
