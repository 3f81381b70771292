/*
 * Keeps a row in step with the ListenManager playback state: the holder registers itself as a
 * listener when attached to the window and unregisters on detach and on destroy, and each state,
 * play-state or audio change calls the subclass's refreshView. Queue and stop events are ignored.
 */
package com.zallemex.story.common.holder;

import android.content.Context;
import android.view.View;

import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.home.holder.BaseImageHolder;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenServiceCallback;

public abstract class ListenAwareViewHolder extends BaseImageHolder implements ListenServiceCallback.ListenStateListener {

    public ListenAwareViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        registerListener();
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
       unregisterListener();
    }

    @Override public void onStateChanged() {
       refreshView();
    }

    @Override public void onPlayStateChanged(boolean isPlaying) {
       refreshView();
    }

    @Override public void onAudioChanged(StoryListItemModel audio) {
       refreshView();
    }

    @Override public void onQueueChanged(int size) {

    }

    @Override public void onStopped() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterListener();
    }

    private void registerListener() {
        // Registration is skipped when ListenManager has no instance, but refreshView still runs.
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().addListener(this);
        }
        // Refreshing right after registering catches up with any change missed while the holder
        // was detached.
        refreshView();
    }

    private void unregisterListener() {
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().removeListener(this);
        }
    }

    protected abstract void refreshView();

}
