/*
 * Shows a list of forum topics in a RecyclerView through the quick adapter base class, using one
 * view type and one row layout. The base class's create and bind hooks cast and forward to
 * newItemHolder and bindItemHolder, and each row's ForumItemHolder is filled from the ForumTopic
 * at that row's data index.
 */
package com.zallemex.story.forums.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.forums.holder.ForumItemHolder;
import com.zallemex.story.forums.model.ForumTopic;

/**
 * 论坛列表适配器
 */

public class ForumListAdapter extends RecyclerQuickAdapter {

    public ForumListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    protected ForumItemHolder newItemHolder(View contentView, int viewType) {
        return new ForumItemHolder(getContext(), contentView);
    }

    protected void bindItemHolder(ForumItemHolder holder, int position, int index, boolean isLastRow) {
        // The data list is read at index rather than position, and each element must be a
        // ForumTopic or the cast throws.
        holder.bind((ForumTopic) getData().get(index));
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_recyclerview_forums_list_item;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return newItemHolder(itemView, viewType);
    }

    @Override
    protected int getViewType(int position) {
        // Every row reports view type 0, so getItemLayoutID and newItemHolder ignore the viewType
        // they receive.
        return 0;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean isLastRow) {
        bindItemHolder((ForumItemHolder) holder, position, index, isLastRow);
    }

}
