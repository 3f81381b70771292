/*
 * Fills a grid of VIP privilege tiles: each cell is inflated from mtd_cell_vip_superiority,
 * wrapped by createHolder in a PicItemViewHolder, and bound by bindItem to the PicTextModel at its
 * position.
 */
package com.zallemex.story.mycenter.adapter;

import android.content.Context;
import android.view.View;

import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.PicTextModel;
import com.zallemex.story.mycenter.vip.PicItemViewHolder;

/**
 * vip特权
 */

public class VipSuperiorityAdapter extends GridViewLayout.GridViewLayoutAdapter {
    public VipSuperiorityAdapter(Context context) {
        super(context);
    }

    @Override
    protected GridViewLayout.GridViewLayoutViewHolder onCreateView(View convertView) {
        return createHolder(convertView);
    }

    @Override
    protected void onBindView(GridViewLayout.GridViewLayoutViewHolder holder, int position) {
        // The cast holds because onCreateView only returns a PicItemViewHolder, through
        // createHolder.
        bindItem((PicItemViewHolder) holder,position);
    }

    protected PicItemViewHolder createHolder(View convertView) {
        return new PicItemViewHolder(getContext(), convertView);
    }

    protected void bindItem(PicItemViewHolder holder, final int position) {
        // Every data entry must be a PicTextModel, or this cast throws.
        holder.bindData((PicTextModel) getData().get(position));
    }

    @Override
    protected int getItemLayoutID() {
        return R.layout.mtd_cell_vip_superiority;
    }
}
