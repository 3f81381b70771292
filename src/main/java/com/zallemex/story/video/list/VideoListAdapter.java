/*
 * RecyclerView adapter for a video stream. Every row uses view type 0 and one layout, and is built
 * as a VideoViewHolder bound to the StoryListItemModel at the data index. refresh passes the whole
 * data list to PopupManager.enableAll and then redraws every row.
 */
package com.zallemex.story.video.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.video.items.VideoViewHolder;

/**
 * 视频流 适配器
 */

public class VideoListAdapter extends RecyclerQuickAdapter {

    public VideoListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_cell_video_list;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return createVideoHolder(itemView, viewType);
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean isScrolling) {
        bindVideoHolder((VideoViewHolder) holder, position, index, isScrolling);
    }

    /**
     * Subclasses can override this hook, but bindVideoHolder casts every holder to
     * VideoViewHolder.
     */
    protected VideoViewHolder createVideoHolder(View itemView, int viewType) {
        return new VideoViewHolder(getContext(), itemView);
    }

    protected void bindVideoHolder(VideoViewHolder holder, int position, int index, boolean isScrolling) {
        // Any item that is not a StoryListItemModel throws a ClassCastException here.
        StoryListItemModel videoModel = (StoryListItemModel) getData().get(index);
        holder.bind(videoModel);
    }

    /**
     * enableAll runs before notifyDataSetChanged, so the rows that are bound again see the updated
     * models.
     */
    public void refresh() {
        PopupManager.enableAll(getData());
        notifyDataSetChanged();
    }
}
