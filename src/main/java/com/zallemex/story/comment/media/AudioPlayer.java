/*
 * Plays one audio stream at a time through a single IjkMediaPlayer held by a singleton. play()
 * first tears down any current playback via stop(), checks the network and requests music audio
 * focus, then reads the "url" field of the given JSON string and prepares asynchronously;
 * onPrepared starts output. Completion, errors, any focus loss and explicit calls all end in
 * stop(), which releases the player, fires the stored callback once with the stored string and
 * abandons audio focus.
 */
package com.zallemex.story.comment.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.widget.Toaster;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioPlayer {

    /**
     * getInstance uses double-checked locking, which relies on this field being volatile so no
     * thread sees a partly built instance.
     */
    private static volatile AudioPlayer instance;

    /**
     * The raw JSON string passed to play, handed back to the callback when playback ends.
     */
    private String currentUrl;
    /**
     * True only from onPrepared until stop; it stays false while the stream is still preparing.
     */
    private boolean playing;
    private IjkMediaPlayer player;
    private PlayCallback callback;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) instance = new AudioPlayer();
            }
        }
        return instance;
    }

    /**
     * 播放音频
     */
    public void play(String url, PlayCallback callback) {
        // Ends any previous playback first, so the old callback fires with its own string before
        // this request replaces it.
        stop();
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.network_error);
            // Without a network, the callback fires immediately with the requested string and
            // nothing is stored.
            if (callback != null)
                callback.onFinished(url);
            return;
        }

        AudioManager audioManager = (AudioManager) BunnyEarsStoryApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // If focus is refused, this returns without storing the callback or ever calling it.
        if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return;

        this.currentUrl = url;
        this.callback = callback;
        // stop() above always leaves this null, so each call builds a fresh player with the
        // mediacodec option set.
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        }
        player.setLooping(false);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(BunnyEarsStoryApplication.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnErrorListener((playerInf, what, extra) -> onError(playerInf, what, extra));
        player.setOnCompletionListener((playerInf) -> onCompletion(playerInf));
        player.setOnPreparedListener((playerInf) -> onPrepared(playerInf));
        try {
            // The url argument is parsed as a JSON object; only its "url" field becomes the data
            // source.
            JSONObject urlObj = JSONUtils.parseJSONObjectFromString(url);
            player.setDataSource(JSONUtils.getString("url", urlObj));
            player.prepareAsync();
        } catch (Exception e) {
            playing = false;
            e.printStackTrace();
            player.release();
            player = null;
            this.callback = null;
            currentUrl = null;
            audioManager.abandonAudioFocus(focusListener);
            if (callback != null)
                callback.onFinished(url);
        }
    }

    private boolean onError(IMediaPlayer player, int what, int extra) {
        stop();
        return false;
    }

    private void onCompletion(IMediaPlayer player) {
        stop();
    }

    private void onPrepared(IMediaPlayer player) {
        // Uses the field rather than the listener argument; playing becomes true only here, once
        // preparation completes.
        this.player.start();
        this.playing = true;
    }

    public void stop() {
        // The callback fires and is cleared only while a player exists, so repeated stop calls
        // notify at most once.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            if (callback != null) {
                callback.onFinished(currentUrl);
            }
            callback = null;
            currentUrl = null;

        }
        this.playing = false;
        // Focus is abandoned even when nothing was playing.
        AudioManager audioManager = (AudioManager) BunnyEarsStoryApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(focusListener);
    }

    public boolean isPlaying() {
        return playing;
    }

    public interface PlayCallback {
        void onFinished(String url);
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Every loss, including transient and duckable ones, stops playback outright;
            // regaining focus does not resume it.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                    stop();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                default:
                    break;
            }
        }

    };
}
