/*
 * Recycler header holder for the user's draft books, shown in a GridViewLayout backed by a
 * DraftGridAdapter. setDrafts swaps in the list and shows or hides the unpublished tip, the grid
 * and the split line together, depending on whether the list is empty. The publish tip is toggled
 * separately by its own flag. Tapping a draft opens the book reader with the draft's id and logs
 * an analytics event. A long press records the id and, if a listener is set, hands the view and id
 * to the OnDraftActionListener.
 */
package com.zallemex.story.book.header;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.book.adapter.DraftGridAdapter;
import com.zallemex.story.book.model.BookRecord;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;

public class DraftListViewHolder extends RecyclerQuickViewHolder implements GridViewLayout.OnItemClickListener, GridViewLayout.OnItemLongClickListener {

	private TextView unpublishTipView;
	private GridViewLayout draftGrid;
	private TextView publishTipView;
	private View splitLine;

	private DraftGridAdapter adapter;
	private OnDraftActionListener actionListener;

	/**
	 * Id of the draft that was last long-pressed.
	 */
	private String selectedId;

    public DraftListViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

	@Override
	protected void initView() {
		unpublishTipView = (TextView) findViewById(R.id.tv_unpublish_tip);
		publishTipView = (TextView) findViewById(R.id.tv_publish_tip);
		draftGrid = (GridViewLayout) findViewById(R.id.gv_my_draft);
		splitLine = findViewById(R.id.v_split_line);

		adapter = new DraftGridAdapter(getContext());
		draftGrid.setAdapter(adapter);
		draftGrid.setOnItemClickListener(this);
		draftGrid.setOnItemLongClickListener(this);
	}

	public void setDrafts(List<BookRecord> drafts, boolean showPublishTip) {
		if (drafts.isEmpty()) {
			unpublishTipView.setVisibility(View.GONE);
			draftGrid.setVisibility(View.GONE);
			splitLine.setVisibility(View.GONE);
			// The adapter is updated even when the list is empty, so drafts from an earlier call
			// are cleared instead of being left behind the hidden grid.
			adapter.setItems(drafts);
		} else {
			unpublishTipView.setVisibility(View.VISIBLE);
			draftGrid.setVisibility(View.VISIBLE);
			splitLine.setVisibility(View.VISIBLE);
			adapter.setItems(drafts);
		}

		if (showPublishTip) {
			this.publishTipView.setVisibility(View.VISIBLE);
		} else {
			this.publishTipView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(ViewGroup parent, View view, int position) {
		// The position indexes the adapter's current data, which is the list last passed to
		// setDrafts.
		BookRecord book = (BookRecord) adapter.getData().get(position);
		Bundle extras = new Bundle();
		extras.putString("intent.extra.book.id", book.getBookId());
        StoryNavigator.getInstance().openBookReading(getContext(), extras);
		UMengEventUtils.onEvent("book_mine_list_click");
	}

	@Override
	public boolean onItemLongClick(ViewGroup parent, View view, int position) {
		BookRecord book = (BookRecord) adapter.getData().get(position);
		selectedId = book.getBookId();
		if (actionListener != null) {
			actionListener.onDraftAction(view, book.getBookId());
		}
		return true;
	}

	public void setOnDraftActionListener(OnDraftActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Callback for the long-press action on a draft. It receives the pressed cell view and the
	 * draft's book id.
	 */
	public interface OnDraftActionListener {

		void onDraftAction(View view, String bookId);
	}
}
