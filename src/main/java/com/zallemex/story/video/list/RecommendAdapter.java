/*
 * RecyclerView adapter for a recommendation list in which every row has the same style, fixed at
 * construction. A value of 1 selects the audio cell layout and any other value selects the video
 * layout. Both layouts use SpecialAlbumViewHolder, which binds the StoryCard at the data index.
 */
package com.zallemex.story.video.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.video.items.SpecialAlbumViewHolder;

/**
 * 推荐列表 适配器
 */

public class RecommendAdapter extends RecyclerQuickAdapter {
    /** 样式类型，默认为Video */
    private int viewType = 2;

    /**
     * The given viewType replaces the default of 2 and is returned for every position.
     */
    public RecommendAdapter(RecyclerView recyclerView, int viewType) {
        super(recyclerView);
        this.viewType = viewType;
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        // Only 1 maps to the audio layout. The default of 2, or any other value, falls through to
        // the video layout.
        if (viewType == 1) {
            return R.layout.mtd_cell_special_rec_audio;
        }
        return R.layout.mtd_cell_special_rec_video;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return createRecHolder(itemView, viewType);
    }

    @Override
    protected int getViewType(int position) {
        return viewType;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean isScrolling) {
        bindRecHolder((SpecialAlbumViewHolder) holder, position, index, isScrolling);
    }

    /**
     * Subclasses can override this hook, but the bind path casts every holder to
     * SpecialAlbumViewHolder.
     */
    protected SpecialAlbumViewHolder createRecHolder(View itemView, int viewType) {
        return new SpecialAlbumViewHolder(getContext(), itemView);
    }

    protected void bindRecHolder(SpecialAlbumViewHolder holder, int position, int index, boolean isScrolling) {
        // Items are looked up by index rather than position, and any item that is not a StoryCard
        // throws a ClassCastException.
        StoryCard cardModel = (StoryCard) getData().get(index);
        holder.bind(cardModel);
    }
}
