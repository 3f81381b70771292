/*
 * Binds the header row of a topic's resource list. It holds a count line and, for audio lists, a
 * play-all text and icon whose clicks are forwarded to an OnHeaderActionListener. updateItemCount
 * chooses the count string by resource type, and setHeaderVisible shows or hides the whole header
 * section.
 */
package com.zallemex.story.home.controllers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.home.holder.BaseImageHolder;

/**
 * 专题详情界面 Header View
 */

public class SpecialHeaderView extends BaseImageHolder implements View.OnClickListener {

    private OnHeaderActionListener listener;
    private TextView playAllText;
    private TextView resourceNumText;
    private View playAllIcon;
    private View headerParent;

    public SpecialHeaderView(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        headerParent = findViewById(R.id.special_header_parent);
        playAllText = (TextView) findViewById(R.id.tv_audio_play_all);
        resourceNumText = (TextView) findViewById(R.id.tv_resource_num);
        playAllIcon = findViewById(R.id.iv_audio_play_all);
    }

    public void updateItemCount(int type, int totalCount){
        // -1 hides the header section. Type 0 uses the book count, 2 the video count and 1 the
        // audio count. Any other type leaves the text unchanged.
        if (type == -1){
            headerParent.setVisibility(View.GONE);
        } else{
            if (type == 0){
                resourceNumText.setText(getContext().getString(R.string.special_topic_book_item_count, totalCount));
            }else if (type == 2){
                resourceNumText.setText(getContext().getString(R.string.special_topic_video_item_count, totalCount));
            }else if (type == 1){
                resourceNumText.setText(getContext().getString(R.string.special_topic_audio_item_count,totalCount));
                // Only audio lists reveal the play-all controls and attach their click listeners,
                // so only they can reach onHeaderActionClick.
                playAllText.setVisibility(View.VISIBLE);
                playAllIcon.setVisibility(View.VISIBLE);
                resourceNumText.setPadding(0, 0, 0, 0);
                playAllText.setOnClickListener(this);
                playAllIcon.setOnClickListener(this);
            }
        }
    }

    public void setHeaderVisible(boolean isShow) {
        // The null check covers calls made before initView has found the header view.
        if (headerParent != null) {
            headerParent.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(OnHeaderActionListener listener) {
        this.listener = listener;
    }

    public interface OnHeaderActionListener {
        void onHeaderActionClick(View v);
    }

    @Override
    public void onClick(View v) {
        // Only the two play-all views forward their clicks. Nothing is sent if no listener has
        // been set.
        if (v == playAllText || v == playAllIcon) {
            if (listener != null) {
                listener.onHeaderActionClick(v);
            }
        }
    }
}
