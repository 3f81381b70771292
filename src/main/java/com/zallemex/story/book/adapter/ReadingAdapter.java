/*
 * Shows BookSummary rows in a RecyclerView with one shared layout. Each row's share control
 * forwards its click, with the clicked view, to a single listener held by the adapter.
 */
package com.zallemex.story.book.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.R;
import com.zallemex.story.book.header.BookItemViewHolder;
import com.zallemex.story.book.model.BookSummary;

public class ReadingAdapter extends RecyclerQuickAdapter<BookSummary, BookItemViewHolder> {
    private View.OnClickListener clickListener;

    public ReadingAdapter(RecyclerView t) {
        super(t);
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_view_my_reading_holder;
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected BookItemViewHolder createItemViewHolder(View itemView, int viewType) {
        return new BookItemViewHolder(getContext(), itemView);
    }

    @Override
    protected void onBindItemViewHolder(BookItemViewHolder viewHolder, int viewType, int position, boolean isNew) {
        viewHolder.bind(getData().get(position));
        // A new listener is set on each bind, and it reads clickListener only when clicked. A
        // listener set after rows are bound still gets clicks, and while none is set the click
        // does nothing.
        viewHolder.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(v);
            }
        });
    }

    private void dispatchClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

}
