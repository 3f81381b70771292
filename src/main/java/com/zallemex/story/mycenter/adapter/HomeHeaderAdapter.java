/*
 * Lists BookItem entries as album cards in a RecyclerView, each cell inflated from
 * mtd_cell_home_header_common and bound through AlbumCardHolder. One view type serves the whole
 * list, and the mode given at construction picks which AlbumCardHolder binding method runs for
 * every item.
 */
package com.zallemex.story.mycenter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.BookItem;
import com.zallemex.story.mycenter.vip.AlbumCardHolder;

public class HomeHeaderAdapter extends RecyclerQuickAdapter{
    /**
     * Stays 0 when the one-argument constructor is used, so that path always takes the bindAlbumAt
     * branch.
     */
    private int mode;//为1时只绑定条目，否则同时传入位置和总数
    public HomeHeaderAdapter(RecyclerView view) {
        super(view);
    }
    public HomeHeaderAdapter(RecyclerView view,int mode) {
        super(view);
        this.mode = mode;
    }

    @Override
    protected int getViewType(int position) {
        // Every item shares view type 0, so one holder class and one layout serve the whole list.
        return 0;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
        return createHolder(convertView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean hasLoadedData) {
        bindItem((AlbumCardHolder) holder, position,viewType,hasLoadedData);
    }


    protected AlbumCardHolder createHolder(View convertView, int viewType) {
        return new AlbumCardHolder(getContext(), convertView);
    }


    protected void bindItem(AlbumCardHolder holder, final int position, final int viewType, boolean hasLoadedData) {
        if(mode==1) {
            holder.bindAlbum((BookItem) getData().get(viewType));
        }else{
            holder.bindAlbumAt((BookItem) getData().get(viewType),viewType,getData().size());
        }
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_cell_home_header_common;
    }
}
