/*
 * Grid adapter for hot search words. Each cell inflates the hot-item layout, gets a
 * SearchWordViewHolder, and is bound to the HotSearchItem at its position.
 */
package com.zallemex.story.search.adapter;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.navigation.model.HotSearchItem;
import com.zallemex.story.search.holder.SearchWordViewHolder;

/**
 * 网格视图的adapter
 */

public class HotWordGridLayout extends GridViewLayout.GridAdapter<SearchWordViewHolder> {

    public HotWordGridLayout(Context context){
        super(context);
    }

    @Override
    protected SearchWordViewHolder createViewHolder(View convertView) {
        return new SearchWordViewHolder(getContext(), convertView);
    }

    @Override
    protected void bindItem(SearchWordViewHolder holder, int position) {
        // The cast requires the grid data to hold only HotSearchItem objects. The position is
        // passed on so the holder knows the cell's index.
        HotSearchItem item = (HotSearchItem) getData().get(position);
        holder.bind(item,position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_view_search_word_hot_item;
    }
}
