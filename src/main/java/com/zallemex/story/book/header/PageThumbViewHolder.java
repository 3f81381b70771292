/*
 * Thumbnail cell for one page in a page strip. It loads the page image into a rounded view, labels
 * the cell with its one-based page number, and highlights it when it is the current page.
 */
package com.zallemex.story.book.header;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.book.helper.BookImageLoader;
import com.zallemex.story.book.model.PageInfo;
import com.zallemex.story.common.widget.RoundImageView;

public class PageThumbViewHolder extends RecyclerQuickViewHolder {

	private RoundImageView thumbView;
	private TextView indexView;

    public PageThumbViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

	@Override
	protected void initView() {
		thumbView = (RoundImageView) findViewById(R.id.iv_image);
		indexView = (TextView) findViewById(R.id.tv_page_index);
	}

	public void bind(PageInfo page, int position, int curPosition, String imageUrl) {
		// The caller-supplied imageUrl and the page's own image URL are both passed to
		// BookImageLoader.loadPlaceholderImage.
		BookImageLoader.loadPlaceholderImage(getContext(), thumbView, imageUrl, page.getImgUrl());
		// Positions are zero-based, so position 0 is labelled 1.
		indexView.setText(String.valueOf(position + 1));

		// The current page gets a selected label and a cheng_ffbc1a border whose width is
		// integer_3 dp converted to pixels. Every other page gets a hui_e5e5e5 border at integer_1
		// dp and an unselected label.
		if (position == curPosition) {
			indexView.setSelected(true);
			thumbView.setBorderColor(ContextCompat.getColor(getContext(), R.color.cheng_ffbc1a));
			thumbView.setBorderWidth(DensityUtils.dip2px(getContext(), getContext().getResources().getInteger(R.integer.integer_3)));
		} else {
			thumbView.setBorderColor(ContextCompat.getColor(getContext(), R.color.hui_e5e5e5));
			thumbView.setBorderWidth(DensityUtils.dip2px(getContext(), getContext().getResources().getInteger(R.integer.integer_1)));
			indexView.setSelected(false);
		}
	}
}
