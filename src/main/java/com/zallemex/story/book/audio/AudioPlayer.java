/*
 * Plays one audio Uri at a time through a MediaPlayer and reports completion, preparation and
 * errors to one PlayerListener. load() must come first: it frees any earlier player, builds a new
 * one with this object handling its prepare, error, buffering, seek and completion events, and
 * prepares it. play() acts only once onPrepared has set the prepared flag, and it replays from
 * position 0 through a seek whose completion starts playback. release() stops and frees the
 * player; after that, play, pause and isPlaying see a null player and do nothing.
 */
package com.zallemex.story.book.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import java.io.IOException;

public class AudioPlayer
        implements MediaPlayer.OnBufferingUpdateListener,
                MediaPlayer.OnCompletionListener,
                MediaPlayer.OnErrorListener,
                MediaPlayer.OnInfoListener,
                MediaPlayer.OnPreparedListener,
                MediaPlayer.OnSeekCompleteListener {
    private MediaPlayer player;
    private boolean prepared = false;
    private PlayerListener listener;
    private Uri uri;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void load(Context context, Uri uri) {
        // Cleared before anything else so play() stays inert until the new player reports that it
        // is prepared.
        prepared = false;
        this.uri = uri;

        release();

        player = createPlayer();
        player.setLooping(false);
        // A partial wake lock keeps the CPU running while playback continues with the screen off.
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnCompletionListener(this);

        // Setup errors are printed and reported to the listener. prepared stays false, so play()
        // then does nothing.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(context, uri);
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (listener != null) listener.onPlayerError(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (listener != null) listener.onPlayerError(this);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) listener.onPlayerError(this);
        }
    }

    public void play() {
        if (player != null && prepared) {
            // After pause() the position is no longer 0, so play() starts again from the beginning
            // rather than resuming.
            if (player.getCurrentPosition() != 0) {
                // Playback restarts from onSeekComplete.
                player.seekTo(0);
            } else {
                if(!player.isPlaying()) {
                    // Volume 0.2 is set only on this path; a start from onSeekComplete keeps
                    // whatever volume the player already has.
                    player.setVolume(0.2f, 0.2f);
                    player.start();
                }
            }
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private MediaPlayer createPlayer() {
        return new MediaPlayer();
    }

    public interface PlayerListener {
        void onCompleted(AudioPlayer player);
        void onPlayerPrepared(AudioPlayer player);
        void onPlayerError(AudioPlayer player);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompleted(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPlayerPrepared(this);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onPlayerError(this);
        }
        // Returning false makes MediaPlayer call onCompletion as well, so the listener can get
        // onPlayerError followed by onCompleted.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
