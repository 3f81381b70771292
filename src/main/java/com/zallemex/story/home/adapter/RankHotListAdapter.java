/*
 * Ranking list of hot stories in which each FormattedStory's own type decides both its row layout
 * and its tap behaviour. Type 1 rows use the audio layout and start playback, while type 0 rows
 * use the book layout and open the resource page. In both cases a story with a non-zero special
 * type opens its special topic instead.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.model.FormattedStory;
import com.zallemex.story.home.holder.RankResourceHolder;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.ArrayList;

/**
 * 热门列表
 */
public class RankHotListAdapter extends RecyclerQuickAdapter {

    public RankHotListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }


    protected RankResourceHolder createHolder(View convertView, int viewType) {
        return new RankResourceHolder(getContext(), convertView);
    }

    @Override
    protected int getViewType(int position) {
        // The view type is the story's getType value taken directly, so getItemLayoutID and
        // bindHolder must read the same numbers the same way.
        return ((FormattedStory) getData().get(position)).getType();
    }

    protected void bindHolder(RankResourceHolder holder, int position, int index, boolean isLastViewType) {
        final FormattedStory story = (FormattedStory) getData().get(index);
        // bindRank receives the row index along with the story. Only types 1 and 0 get a click
        // listener below; any other type is bound but has no handler attached here.
        holder.bindRank(index, story);
        if (story.getType() == 1) {
            holder.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (story.getSpecialType() != 0) {
                        ListenPlayUtils.openSpecialTopic(story.getSpecialTopicId());
                    } else {
                        // For playback the current rows are copied and passed through
                        // filterFreeStories. playStory then receives the tapped story, that list
                        // and the row index.
                        ArrayList<FormattedStory> list = new ArrayList<FormattedStory>(getData());
                        list = ListenPlayUtils.filterFreeStories(list);
                        ListenPlayUtils.playStory(story, list, index, null);
                    }
                }
            });

        } else if (story.getType() == 0) {
            // Book rows use the holder's alternate click listener rather than setClickListener.
            holder.setAltClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (story.getSpecialType() != 0) {
                        ListenPlayUtils.openSpecialTopic(story.getSpecialTopicId());
                    } else {
                        ArrayList<StoryListItemModel> list = new ArrayList<StoryListItemModel>(getData());
                        StoryNavigator.getInstance().openResource(getContext(), story, list);
                    }
                }
            });
        }
    }


    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return createHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean isLastItem) {
        bindHolder((RankResourceHolder) holder, position, index, isLastItem);
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        // Only type 1 selects the audio layout; type 0 and every other value fall through to the
        // book layout.
        if (viewType == 1) {
            return R.layout.mtd_recyclerview_rank_hot_list_audio_item;
        }
        return R.layout.mtd_recyclerview_rank_hot_list_book_item;
    }
}
