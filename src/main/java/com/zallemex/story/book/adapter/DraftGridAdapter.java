/*
 * Feeds a grid of draft cells: each cell inflates the draft layout, gets a BookCoverViewHolder,
 * and is bound to the data item at its index.
 */
package com.zallemex.story.book.adapter;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.book.header.BookCoverViewHolder;
import com.zallemex.story.book.model.BookRecord;
import com.zallemex.story.common.widget.GridViewLayout;

public class DraftGridAdapter extends GridViewLayout.GridAdapter<BookCoverViewHolder> {
    public DraftGridAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_view_my_draft_holder;
    }

    @Override
    protected BookCoverViewHolder createViewHolder(View view) {
        return new  BookCoverViewHolder(getContext(), view);
    }

    @Override
    protected void bindItem(BookCoverViewHolder viewHolder, int index) {
        // Items in getData() must be BookRecord objects; any other type fails this cast at bind
        // time.
        viewHolder.bind((BookRecord) getData().get(index));
    }
}
