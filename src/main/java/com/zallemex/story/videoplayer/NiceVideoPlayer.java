/*
 * Plays a video with MediaPlayer rendered into a TextureView inside an inner black container.
 * Every state change it announces goes through setState, which keeps the screen-on flag and the
 * attached VideoPlayerController in step. setUp or restart store the file list and headers, and
 * start opens a new MediaPlayer from IDLE, ERROR or COMPLETED or resumes from a paused state. The
 * MediaPlayer callbacks then move the state through preparing, playing, buffering, completed or
 * error. Full screen moves the container, not this view, into the activity's content view and
 * keeps the surface texture so drawing continues. release frees the player, surface and texture
 * and resets the controller.
 */
package com.zallemex.story.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zallemex.story.application.ApiServerHostManager;
import com.zallemex.story.video.model.FileInfo;

import java.util.List;
import java.util.Map;

/**
 * Video view over Android's MediaPlayer drawn into a TextureView. Plays the first file of a
 * resource's file list with the given request headers; a VideoPlayerController laid over it shows
 * the state and the controls.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * The order matters: values from STATE_PREPARED upward mean the MediaPlayer has been prepared,
     * which seekTo, getDuration, getCurrentPosition and applySpeed test with >=, and STATE_ERROR
     * lies below them all.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    /**
     * Holds the TextureView at index 0 with the controller above it; full screen moves this
     * container as one unit.
     */
    private FrameLayout container;
    private TextureView textureView;
    /**
     * The first texture the TextureView produced, kept for the view's life so it can be handed
     * back to the TextureView after the container is re-parented.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private VideoPlayerController controller;

    private List<FileInfo> files;
    private Map<String, String> headers;
    /**
     * When true, setUp starts playback at once; otherwise the caller must call start.
     */
    private boolean autoPlay = true;
    private int currentState = STATE_IDLE;
    private int bufferPercentage;
    /**
     * Remembered so it can be applied on each prepare, since the MediaPlayer is recreated for
     * every open.
     */
    private float speed = 1f;
    private boolean fullScreen;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        container.setBackgroundColor(0xff000000);
        // The container, rather than this view, is what enterFullScreen moves, so this view keeps
        // its place in the layout.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(VideoPlayerController controller) {
        // A replaced controller is removed from the container first, so at most one set through
        // here is shown.
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        controller.setVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The new controller gets the current state at once, so its views match a player that is
        // already running.
        controller.onPlayStateChanged(currentState);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setUp(List<FileInfo> files, Map<String, String> headers) {
        this.files = files;
        this.headers = headers;
        if (autoPlay) {
            start();
        }
    }

    /**
     * Drops the current playback and plays the new files from the start.
     */
    public void restart(List<FileInfo> files, Map<String, String> headers) {
        // releasePlayer forces the state to IDLE, so start() always takes the open path even when
        // something was playing.
        releasePlayer();
        this.files = files;
        this.headers = headers;
        start();
    }

    public void start() {
        // From IDLE, ERROR or COMPLETED a fresh player is opened; from a paused state it resumes;
        // while preparing, prepared, playing or buffering-playing the call does nothing.
        if (currentState == STATE_IDLE || currentState == STATE_ERROR || currentState == STATE_COMPLETED) {
            releasePlayer();
            // With a null or empty file list the view simply stays idle with no player.
            if (files == null || files.isEmpty()) {
                return;
            }
            // Registers as the current player so that network changes (NetworkStatsHandler) can
            // pause it.
            VideoPlayerManager.getInstance().setCurrentPlayer(this);
            openMediaPlayer();
        } else if (currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED) {
            resume();
        }
    }

    public void resume() {
        if (mediaPlayer == null) {
            return;
        }
        if (currentState == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (currentState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        }
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (currentState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        } else if (currentState == STATE_PREPARING || currentState == STATE_PREPARED) {
            // Not started yet: dropped, so it cannot start playing later on its own.
            releasePlayer();
            // setState is needed here because releasePlayer sets the state directly and does not
            // tell the controller.
            setState(STATE_IDLE);
        }
    }

    public void seekTo(int position) {
        // Seeking is ignored before preparation and after completion; for example, in PREPARING
        // (1) or COMPLETED (7) the call does nothing.
        if (mediaPlayer != null && currentState >= STATE_PREPARED && currentState != STATE_COMPLETED) {
            mediaPlayer.seekTo(position);
        }
    }

    public void setSpeed(float speed) {
        // The speed is stored even when it cannot be applied yet; onPrepared calls applySpeed
        // again once the player is ready.
        this.speed = speed;
        applySpeed();
    }

    public float getSpeed() {
        return speed;
    }

    private void applySpeed() {
        // PlaybackParams needs API 23 (M), so older devices only store the speed; before
        // preparation the call waits for onPrepared.
        if (mediaPlayer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || currentState < STATE_PREPARED) {
            return;
        }
        try {
            // Read before the call, because setting the params changes the running state.
            boolean paused = currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED;
            PlaybackParams params = mediaPlayer.getPlaybackParams();
            mediaPlayer.setPlaybackParams(params.setSpeed(speed));
            if (paused) {
                // setPlaybackParams starts a paused player.
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            // A failure is only logged; the stored speed stays as requested.
            timber.log.Timber.w(e);
        }
    }

    /**
     * True in every state except IDLE, including ERROR and COMPLETED.
     */
    public boolean isPlaybackActive() {
        return currentState != STATE_IDLE;
    }

    public boolean isPlaybackPlaying() {
        return currentState == STATE_PLAYING || currentState == STATE_BUFFERING_PLAYING;
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED;
    }

    public boolean isPreparing() {
        return currentState == STATE_PREPARING || currentState == STATE_PREPARED;
    }

    public int getDuration() {
        // 0 until the player is prepared, which VideoPlayerController reads as "no duration yet".
        return mediaPlayer != null && currentState >= STATE_PREPARED ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && currentState >= STATE_PREPARED ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    private String getPlayUrl() {
        String url = files.get(0).getUrl();
        if (url != null && !url.contains("://") && !url.startsWith("/")) {
            url = ApiServerHostManager.getInstance().getResourceHost() + url;
        }
        return url;
    }

    private void openMediaPlayer() {
        // The TextureView is created once and inserted at index 0, so it sits below the controller
        // in the container.
        if (textureView == null) {
            textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(this);
            container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // A new MediaPlayer for every open; start and restart call releasePlayer before getting
        // here, so the old one is freed first.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> onCompletion());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> onError(what, extra));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onInfo(what));
        // The buffered percentage feeds the seek bar's secondary progress; it is reset to 0 for
        // the new source.
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> fitVideoSize(width, height));
        bufferPercentage = 0;
        try {
            mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(getPlayUrl()), headers);
            // When the texture already exists (a reopen), the surface is attached now; otherwise
            // onSurfaceTextureAvailable attaches it once the texture arrives.
            if (surfaceTexture != null) {
                attachSurface();
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            timber.log.Timber.w(e);
            // Any failure in setting the source or starting preparation ends in the ERROR state as
            // an unknown media error.
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPrepared() {
        // PREPARED is announced before start so the controller begins its progress loop; the
        // stored speed is applied and then PLAYING is announced.
        setState(STATE_PREPARED);
        mediaPlayer.start();
        applySpeed();
        setState(STATE_PLAYING);
    }

    private void onCompletion() {
        setState(STATE_COMPLETED);
        container.setKeepScreenOn(false);
    }

    private boolean onError(int what, int extra) {
        // -38 comes from calls made in a state the player does not accept and is not a playback
        // failure.
        if (what == -38 || extra == -38) {
            return true;
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
        // completion listener.
        setState(STATE_ERROR);
        return true;
    }

    private boolean onInfo(int what) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            // Buffering keeps the paused/playing distinction, so a video paused before buffering
            // is still paused when buffering ends.
            if (currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED) {
                setState(STATE_BUFFERING_PAUSED);
            } else {
                setState(STATE_BUFFERING_PLAYING);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Buffering end restores the matching non-buffering state; in any other state nothing
            // changes.
            if (currentState == STATE_BUFFERING_PLAYING) {
                setState(STATE_PLAYING);
            } else if (currentState == STATE_BUFFERING_PAUSED) {
                setState(STATE_PAUSED);
            }
        }
        return true;
    }

    private void fitVideoSize(int width, int height) {
        // Zero video sizes or a container not yet laid out would give a division by zero or a
        // zero-sized view, so the fit waits for a later call.
        if (textureView == null || width == 0 || height == 0 || container.getWidth() == 0) {
            return;
        }
        // Fits inside the container with the smaller ratio: a 1080x600 container and a 1920x1080
        // video give min(0.5625, 0.5556) = 0.5556, so the texture becomes 1066x600, centered.
        float scale = Math.min(container.getWidth() / (float) width, container.getHeight() / (float) height);
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        lp.width = (int) (width * scale);
        lp.height = (int) (height * scale);
        lp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(lp);
    }

    private void setState(int state) {
        currentState = state;
        // The screen is kept on only while preparing, playing or buffering-playing; every other
        // state lets it sleep.
        container.setKeepScreenOn(state == STATE_PLAYING || state == STATE_BUFFERING_PLAYING || state == STATE_PREPARING);
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    private void attachSurface() {
        // One Surface is made per stored texture and reused by each new MediaPlayer.
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The first texture is stored and attached if a player already exists. Later callbacks,
        // after the view was re-attached, put the stored texture back into the TextureView so the
        // same surface keeps receiving frames.
        if (surfaceTexture == null) {
            surfaceTexture = texture;
            if (mediaPlayer != null) {
                attachSurface();
            }
        } else {
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Kept while the view moves between the normal and the full-screen parent.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Moves the video into the activity's content view in landscape.
     */
    public void enterFullScreen() {
        Activity activity = getActivity();
        // Nothing happens when already in full screen or when no Activity lies behind the context.
        if (fullScreen || activity == null) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Only the container moves; this view stays empty in its old parent until exitFullScreen
        // adds the container back.
        removeView(container);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = true;
        if (controller != null) {
            controller.onFullScreenChanged(true);
        }
    }

    /**
     * Returns true only when it actually left full screen; false when not in full screen or no
     * Activity was found.
     */
    public boolean exitFullScreen() {
        Activity activity = getActivity();
        if (!fullScreen || activity == null) {
            return false;
        }
        // Always returns to portrait, whatever the orientation was before entering full screen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = false;
        if (controller != null) {
            controller.onFullScreenChanged(false);
        }
        return true;
    }

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity turns up; the result is null if the
        // chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // The error listener is detached before release, so release cannot route an error into
            // onError and the ERROR state.
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        bufferPercentage = 0;
        // The state is set directly, not through setState, so the controller is not told; callers
        // that need it call setState afterwards, as pause does.
        currentState = STATE_IDLE;
        container.setKeepScreenOn(false);
    }

    /**
     * Frees the player and the surface; the view can be set up again afterwards.
     */
    public void release() {
        // Leaves full screen first, so the container is back inside this view before its
        // TextureView is removed.
        if (fullScreen) {
            exitFullScreen();
        }
        if (controller != null) {
            // The watched time is reported while the player still exists and its position can be
            // read.
            controller.recordPosition(true);
        }
        releasePlayer();
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (controller != null) {
            // The controller is reset last, after the player is gone, so its views return to the
            // idle layout.
            controller.reset();
        }
    }
}
