/*
 * Grid cell holder that shows one book record's cover, title and last-update time. initView looks
 * up the three views by id, and bind then fills them from a BookRecord, so bind relies on initView
 * having run first.
 */
package com.zallemex.story.book.header;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.DateUtils;
import com.zallemex.story.R;
import com.zallemex.story.book.model.BookRecord;
import com.zallemex.story.common.widget.GridViewLayout;

public class BookCoverViewHolder extends GridViewLayout.GridItemHolder {

	private ImageView coverView;
	private TextView titleView;
	private TextView updateTimeView;

	public BookCoverViewHolder(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView() {
		coverView = (ImageView) findViewById(R.id.iv_book_cover);
		titleView = (TextView) findViewById(R.id.tv_book_title);
		updateTimeView = (TextView) findViewById(R.id.tv_update_time);
	}

	public void bind(BookRecord book) {
		setImageUrl(coverView, book.getBookCover(), R.drawable.mtd_patch_imageview_placeholder);
		titleView.setText(book.getBookName());
		// The update time is formatted by the framework helper as year-month-day-hour-minute text.
		updateTimeView.setText(DateUtils.getDateFormatYMDHM(book.getUpdateTime()));
	}
}
