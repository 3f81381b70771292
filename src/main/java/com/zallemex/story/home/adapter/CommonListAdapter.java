package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.holder.AlbumItemHolder;
import com.zallemex.story.home.model.BookItem;

/**
 * Single view type. Each row is a BookItem bound by AlbumItemHolder.
 */
public class CommonListAdapter extends RecyclerQuickAdapter {
    public CommonListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected int getViewType(int pos) {
        return 0;
    }

    @Override
    protected int getItemLayoutID(int pos) {
        return R.layout.mtd_cell_home_header_common;
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
        return newItemHolder(itemView, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int pos, int position, boolean immediate) {
        bindItem((AlbumItemHolder) holder, pos, position, immediate);
    }

    protected AlbumItemHolder newItemHolder(View itemView, int viewType) {
        return new AlbumItemHolder(getContext(), itemView);
    }

    protected void bindItem(AlbumItemHolder holder, int pos, int position, boolean immediate) {
        // The data list must hold BookItem objects. The holder also receives the row position.
        BookItem bookItem = (BookItem) getData().get(position);
        holder.bind(bookItem, position);
    }
}
