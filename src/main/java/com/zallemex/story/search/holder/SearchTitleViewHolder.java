/*
 * Shows a search section title, taken from a SearchKeyword's name, in one text view found once in
 * initView.
 */
package com.zallemex.story.search.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.search.model.SearchKeyword;

public class SearchTitleViewHolder extends RecyclerQuickViewHolder {
    private TextView titleText;

    public SearchTitleViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * The keyword must not be null. Its name replaces any text left from the row this holder
     * showed before.
     */
    public void bindTitle(SearchKeyword keyword){
        titleText.setText(keyword.getName());
    }
}
