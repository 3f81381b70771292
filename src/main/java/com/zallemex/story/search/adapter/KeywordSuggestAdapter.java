/*
 * Lists keyword suggestions in a RecyclerView. Every row shares one layout, one view type and a
 * SearchKeywordViewHolder, and each data item is shown through its toString text.
 */
package com.zallemex.story.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.search.holder.SearchKeywordViewHolder;

public class KeywordSuggestAdapter extends RecyclerQuickAdapter<Object, RecyclerQuickViewHolder> {

    public KeywordSuggestAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View convertView, int viewType) {
        return new SearchKeywordViewHolder(getContext(), convertView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int positionInAdapter, boolean immersive) {
        // Any object type works, since only its toString text is displayed; a null entry would
        // throw here.
        Object keyword = getData().get(positionInAdapter);
        int viewType = getViewType(position);
        ((SearchKeywordViewHolder) holder).bindKeyword(keyword.toString());
    }

    @Override
    protected int getItemLayoutID(int viewType) {
        return R.layout.mtd_recyclerview_search_associated_keyword_list_item;
    }

    @Override
    protected int getViewType(int position) {
        // One constant type is enough because every row uses the same layout and holder.
        return 10;
    }
}
