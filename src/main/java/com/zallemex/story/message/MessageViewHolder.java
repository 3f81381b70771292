/*
 * Base message-row holder: initView and bind are empty, and subclasses override both to find and
 * fill their views.
 */
package com.zallemex.story.message;

import android.content.Context;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickViewHolder;

public class MessageViewHolder extends RecyclerQuickViewHolder {
    public MessageViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {

    }

    public void bind(MessageItem messageItem) {

    }
}
