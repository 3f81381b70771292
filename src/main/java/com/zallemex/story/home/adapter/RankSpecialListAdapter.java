/*
 * Single-type recycler list for the special topics on the ranking page: each row is a
 * HomeStoryModel drawn by a RankSpecialHolder from one layout, and no click handling is attached
 * here.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.HomeStoryModel;
import com.zallemex.story.home.holder.RankSpecialHolder;

/**
 * 排行页专题列表适配器
 */

public class RankSpecialListAdapter extends RecyclerQuickAdapter {


    public RankSpecialListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    protected RankSpecialHolder createHolder(View convertView, int viewType) {
        return new RankSpecialHolder(getContext(), convertView);
    }



    /**
     * The row index is passed to bindSpecial together with the model, while position and
     * isLastViewType are not used.
     */
    protected void bindHolder(RankSpecialHolder holder, int position, int index, boolean isLastViewType) {
        HomeStoryModel special = (HomeStoryModel) getData().get(index);
        holder.bindSpecial(index, special);
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return createHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean isLastItem) {
        bindHolder((RankSpecialHolder) holder, position, index, isLastItem);
    }

    @Override
    protected int getViewType(int position) {
        // Every row has one view type, so createItemViewHolder always produces a RankSpecialHolder
        // and the cast in onBindItemViewHolder always holds.
        return 0;
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_recyclerview_rank_special_list_item;
    }
}
