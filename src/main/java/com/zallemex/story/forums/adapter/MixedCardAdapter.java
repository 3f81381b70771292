/*
 * Shows a list of StoryGroupModel cards, where each model's type picks both the card layout and
 * the holder class. The base adapter asks getViewType for a row's code, then inflates the layout
 * from getItemLayoutID and builds the holder from createItemViewHolder with that same code.
 * onBindItemViewHolder then picks a bind call by checking the holder's runtime class.
 */
package com.zallemex.story.forums.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryGroupModel;
import com.zallemex.story.forums.holder.LearningCardHolder;
import com.zallemex.story.forums.holder.SchoolCardHolder;
import com.zallemex.story.home.holder.SpecialCardViewHolder;
import com.zallemex.story.home.holder.StoryListHolder;
import com.zallemex.story.home.holder.RecentPlayHolder;

/**
 * 混合类型的Adapter
 */

public class MixedCardAdapter extends RecyclerQuickAdapter<StoryGroupModel, RecyclerQuickViewHolder> {


    public MixedCardAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View contentView, int viewType) {
        // Known codes are 0, 1, 2 and 29; any other code gets a SchoolCardHolder, matching the
        // default layout in getItemLayoutID so holder and view stay paired.
        switch (viewType) {
            case 1:
                return new RecentPlayHolder(getContext(), contentView).setMode(1);
            case 0:
                return new StoryListHolder(getContext(), contentView).setMode(1);
            case 2:
                return new SchoolCardHolder(getContext(), contentView);
            case 29:
                return new LearningCardHolder(getContext(), contentView);
            default:
                return new SchoolCardHolder(getContext(), contentView);
        }
    }


    @Override
    protected int getItemLayoutID(int viewType) {
        // Each case here must name the layout that the holder for the same code in
        // createItemViewHolder expects, or its view lookups will not find their views.
        switch (viewType) {
            case 1:
                return R.layout.mtd_view_home_story_item_card;
            case 0:
                return R.layout.mtd_view_home_book_item_card;
            case 2:
                return R.layout.mtd_recyclerview_learning_list_item;
            case 29:
                return R.layout.mtd_recyclerview_learning_insert_card_list;
            default:
                return R.layout.mtd_recyclerview_learning_list_item;
        }
    }


    @Override
    protected int getViewType(int position) {
        // The row's view type is the type field of its model, so a model whose type is 29 gets a
        // LearningCardHolder and the insert-card layout.
        return getData().get(position).getType();
    }


    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder viewHolder, int position, int index, boolean maybeLastRow) {
        StoryGroupModel model = getData().get(index);
        // Binding goes by the holder's class, not by the view type, and a holder that matches none
        // of the three checks is left as created without data.
        if (viewHolder instanceof SchoolCardHolder) {
            ((SchoolCardHolder) viewHolder).bind(model);
        } else if (viewHolder instanceof SpecialCardViewHolder) {
            ((SpecialCardViewHolder) viewHolder).bindData(model);
        } else if (viewHolder instanceof LearningCardHolder) {
            ((LearningCardHolder) viewHolder).bind(model);
        }
    }
}
