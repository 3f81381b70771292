/*
 * Single-type recycler list of stories recommended by mothers. Each row gets a
 * ResourceRecommendHolder, and binding flags the first row. It also attaches a click handler that
 * opens the tapped story together with a copy of the whole list, then records an analytics event.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.holder.ResourceRecommendHolder;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.model.RecommendedStory;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;

/**
 * 妈妈推荐列表适配器
 */

public class MomRecommendAdapter extends RecyclerQuickAdapter {


    public MomRecommendAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }


    protected ResourceRecommendHolder createHolder(View convertView, int viewType) {
        return new ResourceRecommendHolder(getContext(), convertView);
    }


    /**
     * The second argument to bindResource is true only for index 0, telling the holder it is
     * drawing the first row. The position and isLastViewType parameters are not used.
     */
    protected void bindHolder(ResourceRecommendHolder holder, int position, int index, boolean isLastViewType) {
        RecommendedStory item = (RecommendedStory) getData().get(index);
        holder.bindResource(item, (index == 0));
        holder.setClickListener((view) -> onMomItemClick(item, view));

    }

    private void onMomItemClick(RecommendedStory item, View view) {
        // The adapter data is copied into a new ArrayList, so the navigator gets a snapshot of the
        // rows as they are at tap time. The tapped item is passed alongside that list.
        ArrayList<StoryListItemModel> list = new ArrayList<>(getData());
        StoryNavigator.getInstance().openResource(getContext(),item,list);

        UMengEventUtils.onEvent("story_mother_lick_list_click");
    }


    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return createHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean isLastItem) {
        bindHolder((ResourceRecommendHolder) holder, position, index, isLastItem);
    }

    @Override
    protected int getViewType(int position) {
        // Every row uses view type 0, so one holder class and one layout cover the whole list.
        return 0;
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_recyclerview_mom_recommend_list_item;
    }
}
