/*
 * Grid cell for an audio program that highlights itself while that program is the one loading or
 * playing. bind stores the item and sets its title, then updateSelectedState compares the item's
 * resource id with the current item of the ListenManager singleton and sets the selected state of
 * the icon and title together. The cell subscribes to player callbacks only while onUserVisible
 * reports it visible. It re-checks state as soon as it registers, so a cell that was hidden during
 * a track change catches up when it reappears.
 */
package com.zallemex.story.forums.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenServiceCallback;

/**
 * 音频节目列表项
 */

public class AudioItemHolder extends GridViewLayout.GridItemHolder implements ListenServiceCallback.ListenStateListener {

    /**
     * Set by bind; while it is null, updateSelectedState leaves both views unchanged.
     */
    private StoryListItemModel item;

    public AudioItemHolder(Context carnival, View itemView) {
        super(carnival, itemView);
    }

    private ImageView icon;
    private TextView titleView;

    @Override
    protected void initView() {
        icon = (ImageView) findViewById(R.id.iv_audio_play);
        titleView = (TextView) findViewById(R.id.tv_audio_title);
    }

    public void bind(StoryListItemModel model) {
        item = model;
        titleView.setText(model.getName());
        updateSelectedState();
    }

    @Override
    public void onStateChanged() {
        updateSelectedState();
    }

    @Override
    public void onPlayStateChanged(boolean b) {
        updateSelectedState();

    }

    /**
     * Stop and queue callbacks are ignored; only state, play-state and audio changes refresh the
     * highlight.
     */
    @Override
    public void onStopped() {

    }

    @Override
    public void onAudioChanged(StoryListItemModel model) {
        updateSelectedState();
    }


    @Override
    public void onQueueChanged(int type) {

    }

    /**
     * Both views always get the same selected value. Example: the current item with id a is
     * playing and this item's id is a, so both are selected; if this item's id is b both are
     * cleared. When nothing is loading or playing both are cleared, and when there is no current
     * item the previous state stays.
     */
    public void updateSelectedState() {
        if (ListenManager.getInstance() != null && icon != null && titleView != null) {
            StoryListItemModel model = ListenManager.getInstance().getCurrentItem();
            if (model != null && item != null) {
                if (ListenManager.getInstance().isLoading() || ListenManager.getInstance().isPlaying()) {
                    if (model.getResourceId().equals(item.getResourceId())) {
                        icon.setSelected(true);
                        titleView.setSelected(true);
                    } else {
                        icon.setSelected(false);
                        titleView.setSelected(false);
                    }
                } else if (!ListenManager.getInstance().isPlaying()) {
                    icon.setSelected(false);
                    titleView.setSelected(false);
                }
            }
        }
    }

    private void registerListener() {
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().addListener(this);
        }
        updateSelectedState();
    }

    private void unregisterListener() {
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onUserVisible(boolean visibility) {
        super.onUserVisible(visibility);
        if (visibility) {
            registerListener();
        } else {
            unregisterListener();
        }
    }
}
