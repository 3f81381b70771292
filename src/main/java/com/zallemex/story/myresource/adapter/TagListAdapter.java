/*
 * Lists StoryCard entries in a plain, non-selectable RecyclerView with one view type and the same
 * layout that TagAdapter uses. Each holder is a ResourceListHolder. onBindItemViewHolder casts the
 * holder to it, and bindTagListItem casts the data entry to StoryCard, so the data list has to
 * contain only StoryCard objects.
 */
package com.zallemex.story.myresource.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.myresource.holder.ResourceListHolder;

public class TagListAdapter extends RecyclerQuickAdapter {

    public TagListAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View v, int viewType) {
        return createTagListViewHolder(v, viewType);
    }

    /**
     * Subclasses can override this hook to return a different ResourceListHolder; the cast in
     * onBindItemViewHolder requires that type.
     */
    protected ResourceListHolder createTagListViewHolder(View v, int viewType) {
        return new ResourceListHolder(getContext(), v);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int id, int position, boolean isRecycled) {
        bindTagListItem((ResourceListHolder) holder, id, position, isRecycled);
    }

    protected void bindTagListItem(ResourceListHolder itemHolder, int id, int position, boolean isRecycled) {
        itemHolder.bind((StoryCard) getData().get(position), position);
    }

    @Override
    protected int getItemLayoutID(int type) {
        return R.layout.mtd_recyclerview_special_with_tag_list_item;
    }

    protected @Override
    int getViewType(int position) {
        // Type 0 for every position, so every row reuses holders of the same kind.
        return 0;
    }
}
