/*
 * Shows one search keyword in a list row: initView finds the text view once, and bindKeyword fills
 * it.
 */
package com.zallemex.story.search.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;

public class SearchKeywordViewHolder extends RecyclerQuickViewHolder {

    private TextView keywordText;

    public SearchKeywordViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        keywordText = (TextView) findViewById(R.id.tv_keyword);
    }

    /**
     * Writes through the base holder's setText helper rather than calling the TextView directly.
     */
    public void bindKeyword(String keyword) {
        setText(keywordText, keyword);
    }

}
