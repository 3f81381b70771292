/*
 * Minimal holder for a plain title row: initView looks up the single TextView and bindData writes
 * the model's name into it, so bindData must be called after initView.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.model.SimpleTitleModel;

/**
 * 简单标题
 */
public class TitleHolder extends RecyclerQuickViewHolder {
    private TextView titleView;

    public TitleHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void bindData(final SimpleTitleModel model) {
        titleView.setText(model.getName());
    }
}
