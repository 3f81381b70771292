/*
 * Holds a feedback row's view and exposes its button, so the code that owns the row can attach its
 * own click handling.
 */
package com.zallemex.story.search.holder;

import android.content.Context;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;

public class FeedbackViewHolder extends RecyclerQuickViewHolder {

    private  View feedbackButton;

    public FeedbackViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        feedbackButton =  findViewById(R.id.btn_feedback_resource);
    }

    /**
     * Returns the button found in initView, the only place the field is set.
     */
    public View getFeedbackButton() {
        return feedbackButton;
    }

}
