/*
 * Fills a grid of cards: each cell is inflated from mtd_view_home_activity, wrapped in an
 * ActivityCardHolder and bound to the NavigationItem at the same position in the adapter's data.
 */
package com.zallemex.story.mycenter.adapter;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.mycenter.vip.ActivityCardHolder;
import com.zallemex.story.navigation.model.NavigationItem;

/**
 * Activity GridViewAdapter
 */
public class HomeGridAdapter extends GridViewLayout.GridAdapter {
    public HomeGridAdapter(Context context) {
        super(context);
    }
    @Override
    protected GridViewLayout.GridItemHolder createViewHolder(View convertView) {
        return createHolder(convertView);
    }

    @Override
    protected void bindItem(GridViewLayout.GridItemHolder holder, int position) {
        // The cast to ActivityCardHolder holds because createViewHolder only ever builds that
        // type.
        bindItem((ActivityCardHolder) holder,position);
    }
    protected ActivityCardHolder createHolder(View convertView) {
        return new ActivityCardHolder(getContext(), convertView);
    }

    protected void bindItem(ActivityCardHolder holder, final int position) {
        // Every data entry must be a NavigationItem, or this cast throws.
        holder.bindData((NavigationItem)getData().get(position));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_view_home_activity;
    }
}
