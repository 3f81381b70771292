/*
 * Binds a search result count row: initView looks up two text views, and bindCount writes the
 * count's description into the first of them.
 */
package com.zallemex.story.search.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.search.model.SearchCount;

public class SearchCountViewHolder extends RecyclerQuickViewHolder {
    private TextView countText;
    private TextView seeMoreText;

    public SearchCountViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        countText = (TextView) findViewById(R.id.tv_search_result_count);
        seeMoreText = (TextView) findViewById(R.id.tv_see_more);
    }

    /**
     * The count must not be null. The shown text comes entirely from buildDescription, so any
     * wording or number formatting lives in SearchCount.
     */
    public void bindCount(SearchCount count){
        countText.setText(count.buildDescription());
    }

}
