/*
 * Listener contract for queue, state, play/pause, track-change and stop events that ListenManager
 * delivers to registered listeners.
 */
package com.zallemex.story.listen.service;

import com.zallemex.story.common.model.StoryListItemModel;

public interface ListenServiceCallback {
    interface ListenStateListener {

        void onQueueChanged(int index);

        void onStateChanged();

        void onPlayStateChanged(boolean playing);

        void onAudioChanged(StoryListItemModel media);


        void onStopped();
    }

}
