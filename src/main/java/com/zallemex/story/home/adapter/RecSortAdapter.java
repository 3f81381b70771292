/*
 * Fills a GridViewLayout with sort cells inflated from the home header rec sort layout and bound
 * by SortItemHolder. createViewHolder and bindItem forward to the protected typed hooks
 * newSortHolder and bindSortItem.
 */
package com.zallemex.story.home.adapter;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.home.holder.SortItemHolder;
import com.zallemex.story.home.model.SectionItemModel;

public class RecSortAdapter extends GridViewLayout.GridAdapter {
    public RecSortAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_cell_home_header_rec_sort;
    }

    @Override
    protected GridViewLayout.GridItemHolder createViewHolder(View convertView) {
        return newSortHolder(convertView);
    }

    @Override
    protected void bindItem(GridViewLayout.GridItemHolder holder, int position) {
        bindSortItem((SortItemHolder) holder, position);
    }

    protected SortItemHolder newSortHolder(View convertView) {
        return new SortItemHolder(getContext(), convertView);
    }

    protected void bindSortItem(SortItemHolder holder, int position) {
        // The grid data must hold SectionItemModel objects; the cast is not checked.
        SectionItemModel sectionItem = (SectionItemModel) getData().get(position);
        holder.bind(sectionItem);
    }
}
