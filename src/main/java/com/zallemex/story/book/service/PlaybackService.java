/*
 * Declares the playback contract that a concrete player service implements: preparing a url,
 * starting, pausing, seeking, re-preparing and releasing, plus position and readiness queries. The
 * base class owns the playback listener list and the single error listener that implementations
 * notify. ServiceReadyCallback is how an implementation hands its instance to callers. onBind
 * returns null, so binding yields no binder.
 */
package com.zallemex.story.book.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class PlaybackService extends Service {

    /**
     * Implementations add to this list and iterate over it; removeListener is the only removal in
     * this class.
     */
    List<PlaybackListener> listeners = new ArrayList<>(2);
    ErrorListener errorListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract long getCurrentPosition();

    public abstract void prepare(String url, String cover, PlaybackListener listener);

    public abstract void pause();

    public abstract void start();

    public abstract boolean isReadyToPlay();

    public abstract boolean isPlaying();


    public abstract void seekTo(int position);

    public abstract void reprepare();

    public abstract void release();

    public void removeListener(PlaybackListener listener) {
        // Null and unknown listeners are ignored, so removing the same listener twice is harmless.
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public interface PlaybackListener {
        void onStateChanged(PlaybackService playbackService, int state);

        void onPlayerError(PlaybackService playbackService);
    }

    public interface ServiceReadyCallback {
        void onServiceReady(PlaybackService service);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void clearErrorListener() {
        errorListener = null;
    }

    public interface ErrorListener {
        void onError(int what, String extra);
    }
}
