/*
 * Lists page thumbnails in a RecyclerView, with one layout and one view type for all rows. Each
 * row is bound with its PageInfo, its own position, the selected position and a shared text.
 */
package com.zallemex.story.book.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.book.header.PageThumbViewHolder;
import com.zallemex.story.book.model.PageInfo;

public class ReadPageAdapter extends RecyclerQuickAdapter<PageInfo, PageThumbViewHolder> {
    private int position;
    private String text;

    public ReadPageAdapter(RecyclerView t) {
        super(t);
    }

    public void setPosition(int position) {
        this.position = position;
        // Every row is rebound so each holder can compare its own position with the new selection;
        // until this is first called, the selection is 0.
        notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_cell_read_page_list;
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected PageThumbViewHolder createItemViewHolder(View itemView, int viewType) {
        return new PageThumbViewHolder(getContext(), itemView);
    }

    @Override
    protected void onBindItemViewHolder(PageThumbViewHolder viewHolder,
                                  int viewType, int position, boolean isNew) {
        viewHolder.bind(getData().get(position), position, this.position, text);
    }


    public void setText(String text) {
        // No refresh happens here, so the new text shows only when rows are next bound.
        this.text = text;
    }
}
