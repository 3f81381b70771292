/*
 * Lists album entries with a single view type, and a SpecialTopicHolder binds each row to a
 * StoryInfo. The layoutStyle fixed at construction picks one of two row layouts and is also passed
 * to every holder, so holder and layout always match.
 */
package com.zallemex.story.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.holder.SpecialTopicHolder;
import com.zallemex.story.home.model.StoryInfo;

/**
 * 专辑列表页Adapter
 */

public class SpecialTopicAdapter extends RecyclerQuickAdapter {
	/**
	 * 1 selects the second row layout. Any other value, including the 0 from the one-argument
	 * constructor, selects the default layout.
	 */
	private int layoutStyle;

	@Override
	protected RecyclerQuickViewHolder createItemViewHolder(View view, int viewType) {
		return createHolder(view, viewType);
	}

	@Override
	protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int viewType, boolean isScrolling) {
		bindItem((SpecialTopicHolder) holder, position, viewType, isScrolling);
	}

	public SpecialTopicAdapter(RecyclerView recyclerView,int style) {
		super(recyclerView);
		this.layoutStyle=style;
	}

	public SpecialTopicAdapter(RecyclerView recyclerView) {
		this(recyclerView,0);
	}

	@Override
	protected int getItemLayoutID(int viewType) {
		if(layoutStyle==1)
		return R.layout.mtd_recyclerview_special_topic_list_item2;
		return R.layout.mtd_recyclerview_special_topic_list_item;
	}


	protected SpecialTopicHolder createHolder(View view, int viewType) {
		return new SpecialTopicHolder(getContext(), view,layoutStyle);
	}


	protected void bindItem(SpecialTopicHolder holder, int position, int viewType, boolean isScrolling) {
		holder.bindSpecialTopic((StoryInfo) getData().get(viewType));
	}

	@Override
	protected int getViewType(int position) {
		// A single view type for every row, so any holder can be recycled for any position.
		return 0;
	}
}
