/*
 * Recycler row holder for a published book summary. It shows the cover, title, publish time, play
 * count and praise count, and handles taps on the praise and share areas. bind copies a
 * BookSummary into the views and stores that same object as the tag of both clickable areas, which
 * is how onClick later finds the book. A praise tap flips the icon, changes the like count and
 * flag on the summary, redraws the count and sends the new state through a BookPraiseProvider.
 * Share taps are passed to whatever listener setShareListener installed.
 */
package com.zallemex.story.book.header;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.book.data.BookPraiseProvider;
import com.zallemex.story.book.model.BookSummary;
import com.zallemex.story.helper.StringUtils2;

public class BookItemViewHolder extends RecyclerQuickViewHolder implements View.OnClickListener {

	private ImageView coverView;
	private TextView titleView;
	private TextView publishTimeView;
	private TextView playCountView;
	private ImageView praiseIconView;
	private TextView praiseCountView;
	private View shareView;
	private View praiseView;
	private View.OnClickListener shareListener;
	private View parentLayout;

    public BookItemViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

	@Override
	protected void initView() {
		coverView = (ImageView) findViewById(R.id.iv_book_cover);
		titleView = (TextView) findViewById(R.id.tv_book_title);
		publishTimeView = (TextView) findViewById(R.id.tv_publish_time);
		playCountView = (TextView) findViewById(R.id.tv_play_num);
		praiseIconView = (ImageView) findViewById(R.id.iv_praise_icon);
		praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
		shareView = findViewById(R.id.ll_share);
		praiseView = findViewById(R.id.ll_praise);
		parentLayout = findViewById(R.id.cl_book_parent);
		praiseView.setOnClickListener(this);
		shareView.setOnClickListener(this);

	}

	public void bind(BookSummary book) {
		setImageUrl(coverView, book.getLogo(), R.drawable.mtd_patch_imageview_placeholder);
		titleView.setText(book.getName());
		publishTimeView.setText(book.getPubTime());
		// A zero play count shows the word for "play" instead of a number, and any other count
		// goes through formatCount.
		if (book.getPlayNum() == 0) {
			playCountView.setText("播放");
		} else {
			playCountView.setText(StringUtils2.formatCount(book.getPlayNum()));
		}
		praiseIconView.setSelected(book.isLike());
		shareView.setTag(book);
		bindPraiseCount(book);
		praiseView.setTag(book);
	}

	public void bindPraiseCount(BookSummary book) {
		// Same rule as the play count: zero shows the "like" label, and any other value shows the
		// formatted number.
		if (book.getLikeNum() == 0) {
			praiseCountView.setText("赞");
		} else {
			praiseCountView.setText(StringUtils2.formatCount(book.getLikeNum()));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ll_praise:
				BookSummary book = (BookSummary) v.getTag();
				if (book == null) {
					return;
				}
				long count = book.getLikeNum();
				// The icon's selected state drives the toggle. Selected means already liked, so a
				// tap removes one like (for example 5 becomes 4), while an unselected icon adds
				// one.
				if (praiseIconView.isSelected()) {
					praiseIconView.setSelected(false);
					count--;
				} else {
					praiseIconView.setSelected(true);
					count++;
				}
				book.setLikeNum(count);
				book.setLike(praiseIconView.isSelected());
				bindPraiseCount(book);

				BookPraiseProvider praiseProvider = new BookPraiseProvider();
				praiseProvider.setBookId(book.getId());
				// Status 1 sends a like and 0 removes it. The request is fired with a null
				// argument and nothing in this holder waits for its outcome, because the count
				// shown on screen was already updated above.
				praiseProvider.setStatus(praiseIconView.isSelected() ? 1 : 0);
				praiseProvider.loadData(null);
				break;
			case R.id.ll_share:
				if (shareListener != null) {
					shareListener.onClick(v);
				}
				break;
			default:
				break;
		}
	}

	public void setShareListener(View.OnClickListener listener) {
		shareListener = listener;
	}

	public View getParentLayout() {
		return parentLayout;
	}
}
