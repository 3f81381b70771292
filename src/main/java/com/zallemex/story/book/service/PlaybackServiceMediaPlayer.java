/*
 * Plays one audio source at a time through an Android MediaPlayer inside a Service, keeps its own
 * integer state and reports changes to the playback listeners. Clients call connect: if no
 * instance exists, the callback is queued and the service bound, and onCreate then publishes the
 * instance and drains the queue. prepare replaces any previous player and moves the state from 1
 * to 2. The MediaPlayer callbacks then set 4 (prepared) or 5 (completed) or report errors, and
 * start, pause and seekTo move it among 200, 300 and 3. notifyState reaches listeners only when
 * the state differs from the last one sent.
 */
package com.zallemex.story.book.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.text.TextUtils;

import timber.log.Timber;

import com.m4399.framework.rxbus.RxBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackServiceMediaPlayer extends PlaybackService implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    public Context context;
    // 1 idle, 2 preparing, 3 seeking while playing, 4 prepared, 5 completed, 200 playing, 300 paused
    int state = 1;
    /**
     * Last state sent to listeners; notifyStateChanged compares against it to suppress repeats.
     */
    int lastNotifiedState;
    private MediaPlayer mediaPlayer;
    private long bufferedPosition;
    private String dataSource;
    private String currentUrl;

    /**
     * When the service already exists, the callback runs at once on the calling thread and nothing
     * is bound. Otherwise the callback is queued, skipping a duplicate, and the service is bound
     * with BIND_AUTO_CREATE so that onCreate can deliver it.
     */
    public static void connect(final PlaybackService.ServiceReadyCallback callback, final Context context, ServiceConnection connection) {
        if (instance == null) {
            if (callback != null) {
                synchronized (pendingCallbacks) {
                    if (!pendingCallbacks.contains(callback)) {
                        pendingCallbacks.add(callback);
                    }
                }
            }
            context.bindService(new Intent(context, PlaybackServiceMediaPlayer.class), connection, Context.BIND_AUTO_CREATE);
        } else {
            if (callback != null) {
                callback.onServiceReady(instance);
            }
        }
    }

    private static final List<ServiceReadyCallback> pendingCallbacks = new ArrayList<>(2);
    private static PlaybackServiceMediaPlayer instance;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // instance is set before the queue is drained, so every queued callback receives this
        // service and later connect calls skip binding.
        instance = this;
        synchronized (pendingCallbacks) {
            for (ServiceReadyCallback callback : pendingCallbacks) {
                callback.onServiceReady(instance);
            }
            pendingCallbacks.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // release drops the player, source and listeners; clearing instance makes the next connect
        // bind again.
        release();
        instance = null;
    }

    public static MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    void notifyState() {
        notifyStateChanged(false);
    }

    void notifyStateChanged(boolean force) {
        // Example: after 4 has been sent, another notifyState in state 4 is dropped, while force
        // resends it, as onSeekComplete does.
        if (lastNotifiedState != state || force) {
            for (PlaybackListener listener : listeners) {
                listener.onStateChanged(this, state);
            }
            lastNotifiedState = state;
        }
    }

    @Override
    public synchronized long getCurrentPosition() {
        // Shares this object's lock with seekTo; returns 0 when no player exists, e.g. after
        // release or an empty url.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isReadyToPlay() {
        // Idle (1), preparing (2) and seeking (3) are not ready; prepared, paused, completed or
        // actually playing are.
        return state == 4 || state == 300 || state == 5 || isPlaying();
    }

    @Override
    public boolean isPlaying() {
        // Needs both the player's own flag and state 200, so it is false during a seek in state 3
        // even while audio continues.
        return mediaPlayer != null && mediaPlayer.isPlaying() && state == 200;
    }

    @Override
    public void pause() {
        // Because && binds tighter, this returns when there is no player, or when the player is
        // neither playing nor seeking; a pause while preparing or after completion is ignored.
        if (mediaPlayer == null || !isPlaying() && state != 3) return;
        Timber.e("playback pause");
        mediaPlayer.pause();
        state = 300;
        notifyState();
    }

    @Override
    public void start() {
        if (mediaPlayer == null || isPlaying()) return;
        Timber.e("playback start");
        mediaPlayer.start();
        // Every start that gets past the guard posts an empty message on the tag.story.to.play bus
        // tag before listeners hear 200.
        RxBus.get().post("tag.story.to.play", "");
        state = 200;
        notifyState();
    }

    @Override
    public void prepare(String url, String cover, PlaybackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // A repeat of the current url returns without touching the player, whatever its state; its
        // listener has still been added above.
        if (currentUrl != null && TextUtils.equals(url, currentUrl)) {
            if (state == 4) {
                Timber.e("playback prepare-Ready");
            } else {
                Timber.e("playback prepare-waiting");
            }
            return;
        }

        if (currentUrl == null || !TextUtils.equals(url, currentUrl) || TextUtils.equals(url, currentUrl) && state != 2) {
            Timber.e("playback prepare-start ");
            // Setting lastNotifiedState to 1 as well guarantees that the notifyState after
            // preparing starts reports 2, even if the old source was also left in 2.
            state = 1;
            lastNotifiedState = 1;
            currentUrl = url;
            // The previous player is stopped and released before a new one is created, so at most
            // one MediaPlayer is held.
            releasePlayer();

            dataSource = url;
            mediaPlayer = createMediaPlayer();
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);

            stopForeground(true);

            try {
                mediaPlayer.reset();
                if (url.contains("http://") || url.contains("https://")) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepareAsync();
                } else if (url.length() > 0) {
                    mediaPlayer.setDataSource(context, Uri.parse(url));
                    mediaPlayer.prepare();
                } else {
                    // An empty url ends with no player, so the null checks in the other methods
                    // make them do nothing until the next prepare.
                    releasePlayer();
                }
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                // Listeners hear the failure instead of waiting in state 2.
                e.printStackTrace();
                onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            // Reached only when no exception was thrown; the failure path has already notified
            // listeners through onError.
            state = 2;
            notifyState();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException in some player states, such as idle; catching
                // it lets release still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void reprepare() {
        // Re-prepares the remembered dataSource on the existing player; without a player or a
        // source it does nothing.
        if (mediaPlayer == null || dataSource == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.reset();

        try {
            if (dataSource.startsWith("http://")) {
                mediaPlayer.setDataSource(dataSource);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(dataSource));
            }
        } catch (IOException e) {
            e.printStackTrace();
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        mediaPlayer.prepareAsync();
        state = 2;
        notifyState();
    }

    @Override
    public synchronized void seekTo(int position) {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            // Only a seek during playback enters 3, which onSeekComplete turns back into 200 by
            // restarting. A seek while paused or prepared keeps the state, so the notify below
            // usually sends nothing.
            state = 3;
            Timber.e("playback seek STATE_BUFFERING");
        }
        mediaPlayer.seekTo(position);
        notifyState();
    }

    /**
     * Releases the player and forgets the current source and all playback listeners.
     */
    public void release() {
        // With currentUrl null, the next prepare builds a new player even for the same url;
        // listeners must be added again through prepare.
        releasePlayer();
        currentUrl = null;
        dataSource = null;
        listeners.clear();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mediaPlayer == null) return;
        if (isReadyToPlay() || isPlaying()) {
            // The product is computed as a long: for a 200000 ms track at 50 percent, 200000 * 50
            // / 100 gives 100000 ms buffered.
            bufferedPosition = (getDuration() * percent) / 100;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Timber.e("playback onCompletion");
        state = 5;
        notifyState();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.e("playback error what= %s, extra = %s", what, extra);
        // The failed player is of no more use: the next prepare of the same url starts again.
        currentUrl = null;
        for (PlaybackListener listener : listeners) {
            listener.onPlayerError(this);
        }
        if (errorListener != null) {
            errorListener.onError(what, "what= " + what + ", extra= " + extra);
        }
        // Returning true marks the error as handled, which keeps MediaPlayer from calling
        // onCompletion for it.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Timber.e("playback info state_buffering");
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Timber.e("playback info state ready");
        } else if (what == 972) {
            Timber.e("playback info MEDIA_INFO_TIMED_TEXT_ERROR");
            // Code 972 rebuilds the source through reprepare; every other code is only logged, and
            // returning false leaves it unhandled.
            reprepare();
        } else {
            Timber.e("playback info %s", what);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Timber.e("playback onPrepared");
        state = 4;
        notifyState();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Timber.e("playback onSeekComplete %s, mState = %s ", mp.getCurrentPosition(), state);

        // State 3 means the seek began while playing, so playback resumes and 200 is sent.
        if (state == 3) {
            mediaPlayer.start();
            state = 200;
            notifyState();
        } else if (state == 4) {
            // Already prepared: the unchanged 4 is forced out so listeners still learn that the
            // seek ended.
            notifyStateChanged(true);
        } else {
            Timber.e("playback seek ready");
            // Any other state, including paused (300) or completed (5), becomes prepared (4) after
            // a seek.
            state = 4;
            notifyState();
        }
    }


}
