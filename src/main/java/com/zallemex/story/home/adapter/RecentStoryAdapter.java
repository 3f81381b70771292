/*
 * Shows recent stories in a RecyclerView, each a StoryListItemModel bound by a ResourceItemHolder
 * through the protected typed hooks. getItemCount caps the row count at eight, so only the first
 * eight entries of getData() are ever bound.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.holder.ResourceItemHolder;

public class RecentStoryAdapter extends RecyclerQuickAdapter {
    public RecentStoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getViewType(int pos) {
        return 0;
    }

    @Override
    protected int getItemLayoutID(int pos) {
        return R.layout.mtd_cell_home_header_recent_story;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return newItemHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int pos, int position, boolean immediate) {
        bindItem((ResourceItemHolder) holder, pos, position, immediate);
    }

    protected ResourceItemHolder newItemHolder(View itemView, int viewType) {
        return new ResourceItemHolder(getContext(), itemView);
    }

    protected void bindItem(ResourceItemHolder holder, int pos, int position, boolean immediate) {
        StoryListItemModel resource = (StoryListItemModel) getData().get(position);
        holder.bindResource(resource);
    }

    @Override
    public int getItemCount() {
        // Caps the row count at eight: 12 items give 8 rows covering positions 0 to 7, and 5 items
        // give 5 rows. Entries past index 7 stay in the data but are never bound.
        if (getData().size() >= 8){
            return 8;
        }else {
            return getData().size();
        }
    }
}
