/*
 * Binds StoryListItemModel rows into a RecyclerView through the base quick adapter and picks each
 * row's look from the model's type. Type 0 gets the book layout with BoutiqueViewHolder. Every
 * other type falls through to the plain list layout with TextImageViewHolder. The layout chosen in
 * getItemLayoutID and the holder chosen in createHolderByViewType must stay paired, since each
 * holder is built on the view inflated for the same type.
 */
package com.zallemex.story.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.common.holder.BoutiqueViewHolder;
import com.zallemex.story.common.holder.SimpleViewHolder;
import com.zallemex.story.common.holder.TextImageViewHolder;
import com.zallemex.story.common.model.StoryListItemModel;

public class StoryRecyclerAdapter extends RecyclerQuickAdapter<StoryListItemModel, SimpleViewHolder> {


    public StoryRecyclerAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected SimpleViewHolder createItemViewHolder(View itemView, int viewType) {
        return createHolderByViewType(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(SimpleViewHolder holder, int position, int index, boolean isScrolling) {
        bindItem(holder, position, index, isScrolling);
    }

    protected SimpleViewHolder createHolderByViewType(View view, int viewType) {

        if (viewType == 0) {
            return new BoutiqueViewHolder(getContext(), view);
        } else if (viewType == 1) {
            return new TextImageViewHolder(getContext(), view);
        } else {
            return new TextImageViewHolder(getContext(), view);
        }
    }

    @Override
    protected int getViewType(int position) {
        // The model's own type is the view type; for example, a model returning 0 is drawn as a
        // book row.
        return getData().get(position).getType();
    }

    protected void bindItem(SimpleViewHolder holder, int position, int index, boolean isScrolling) {
        // Binding reads the model by index, not position, because the base adapter passes the two
        // separately.
        holder.bind(getData().get(index));
    }

    @Override
    protected int getItemLayoutID(int viewType) {

        if (viewType == 0) {
            return R.layout.mtd_recyclerview_common_story_list_book_item;
        } else if (viewType == 1) {
            return R.layout.mtd_recyclerview_common_story_list_item;
        } else {
            return R.layout.mtd_recyclerview_common_story_list_item;
        }

    }


}
