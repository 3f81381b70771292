/*
 * List row for a forum topic: bind copies the topic's picture URL, title, type and time into the
 * four views found in initView, passing a placeholder drawable for the image.
 */
package com.zallemex.story.forums.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.forums.model.ForumTopic;

public class ForumItemHolder extends RecyclerQuickViewHolder {
    private ImageView imageView;
    private TextView titleView;
    private TextView typeView;
    private TextView timeView;

    public ForumItemHolder(Context carnival, View itemView) {
        super(carnival, itemView);
    }

    @Override
    protected void initView() {
        imageView = (ImageView) findViewById(R.id.iv_image);
        titleView = (TextView) findViewById(R.id.tv_title);
        typeView = (TextView) findViewById(R.id.tv_type);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    public void bind(ForumTopic model) {
        setImageUrl(imageView, model.getPicUrl(),R.drawable.mtd_patch_imageview_placeholder);
        titleView.setText(model.getTitle());
        typeView.setText(model.getType());
        timeView.setText(model.getTime());
    }

    /**
     * Only delegates to the base class; no per-row state is cleared here, so the next bind
     * overwrites every view.
     */
    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
    }
}
