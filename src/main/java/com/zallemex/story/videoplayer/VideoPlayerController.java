/*
 * Draws and drives the controls over a NiceVideoPlayer. The player pushes each state into
 * onPlayStateChanged, which switches the loading, center play, error and toggle views and starts
 * the half-second progress loop once prepared. On the first PLAYING after preparation it also
 * starts the watch-time statistics and calls the play-status listener. All taps go through one
 * onClick that dispatches by view id to the player or to the nav, charge and status listeners. A
 * main-thread handler runs both the progress loop and the three-second auto-hide, and the charged
 * flag keeps the bars, center play and error view hidden under a locked video's mask.
 */
package com.zallemex.story.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.stats.page.PageStatsTracker;

import java.util.Locale;

/**
 * The controls laid over a NiceVideoPlayer: title bar (full screen), play/pause, progress, speed
 * panel, full screen, auto-next switch, loading and error states with the next-video countdown,
 * and the charge mask of locked videos. It also measures the watched time for the statistics.
 */
public class VideoPlayerController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface NavClickListener {
        void onShareClick();

        void onCollectClick();
    }

    public interface PlayStatusListener {
        void onPlayStart();

        void onPlayComplete();

        void onPlayError();
    }

    public interface ChargeClickListener {
        void onConfirmClick();
    }

    /**
     * SPEEDS[i] belongs to the button SPEED_IDS[i]; both arrays must keep the same length and
     * order.
     */
    private static final float[] SPEEDS = {0.75f, 1f, 1.25f, 1.5f};
    private static final int[] SPEED_IDS = {R.id.vc_speed_075, R.id.vc_speed_100, R.id.vc_speed_125, R.id.vc_speed_150};

    private NiceVideoPlayer player;
    private NavClickListener navClickListener;
    private PlayStatusListener playStatusListener;
    private ChargeClickListener chargeClickListener;

    private View topBar, bottomBar, loadingView, errorLayout, speedPanel, chargeMask;
    private TextView titleView, positionView, durationView, errorTip, nextTip, speedButton, autoNextButton, chargeTip, chargeConfirm;
    private TextView centerPlay, playToggle, fullScreenButton;
    private ImageView collectView;
    private SeekBar seekBar;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 500 ms until it is removed by reset, COMPLETED, ERROR or
     * recordPosition(true).
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };
    private final Runnable hideControlsTask = () -> setControlsVisible(false);

    private final PageStatsTracker timeStatistics = new PageStatsTracker();
    /**
     * True from startStatistics until recordPosition finishes the tracker; rangeStart is the
     * playback position where the current watched range began.
     */
    private boolean statisticsStarted;
    private int rangeStart;

    private boolean autoPlayNext = true;
    private boolean canAutoPlay = true;
    private boolean charged;
    /**
     * Set on the first PLAYING after PREPARING and cleared on PREPARING and reset; the bottom bar
     * is shown only while it is true.
     */
    private boolean started;
    /**
     * The duration set through setDurant; reset shows it until the file reports its own.
     */
    private long durationMillis;

    public VideoPlayerController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mtd_view_video_controller, this, true);
        topBar = findViewById(R.id.vc_top_bar);
        bottomBar = findViewById(R.id.vc_bottom_bar);
        loadingView = findViewById(R.id.vc_loading);
        errorLayout = findViewById(R.id.vc_error_layout);
        speedPanel = findViewById(R.id.vc_speed_panel);
        chargeMask = findViewById(R.id.vc_charge_mask);
        titleView = findViewById(R.id.vc_title);
        positionView = findViewById(R.id.vc_position);
        durationView = findViewById(R.id.vc_duration);
        errorTip = findViewById(R.id.vc_error_tip);
        nextTip = findViewById(R.id.vc_next_tip);
        speedButton = findViewById(R.id.vc_speed);
        autoNextButton = findViewById(R.id.vc_auto_next);
        chargeTip = findViewById(R.id.vc_charge_tip);
        chargeConfirm = findViewById(R.id.vc_charge_confirm);
        centerPlay = findViewById(R.id.vc_center_play);
        playToggle = findViewById(R.id.vc_play_toggle);
        fullScreenButton = findViewById(R.id.vc_full_screen);
        collectView = findViewById(R.id.vc_collect);
        seekBar = findViewById(R.id.vc_seek);

        int[] clickable = {R.id.vc_back, R.id.vc_collect, R.id.vc_share, R.id.vc_center_play, R.id.vc_play_toggle,
                R.id.vc_full_screen, R.id.vc_speed, R.id.vc_auto_next, R.id.vc_retry, R.id.vc_charge_confirm};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : SPEED_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        chargeMask.setOnClickListener(this);
        // Taps on the controller's own empty area reach onClick as v == this and toggle the bars.
        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        autoNextButton.setSelected(autoPlayNext);
        onFullScreenChanged(false);
        // The constructor ends in the idle layout: center play shown, bars and overlays hidden.
        reset();
    }

    void setVideoPlayer(NiceVideoPlayer player) {
        this.player = player;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The duration the catalogue gives, shown until the file tells its own.
     */
    public void setDurant(long millis) {
        durationMillis = millis;
        // Shown as mm:ss; for example, 125000 ms reads "02:05".
        durationView.setText(formatTime(millis));
    }

    public void setOnNavClickListener(NavClickListener listener) {
        navClickListener = listener;
    }

    public void setOnPlayStatusListener(PlayStatusListener listener) {
        playStatusListener = listener;
    }

    public void setOnChargeClickListener(ChargeClickListener listener) {
        chargeClickListener = listener;
    }

    public PageStatsTracker getTimeStatisticsManager() {
        return timeStatistics;
    }

    public ImageView getCollectImageView() {
        return collectView;
    }

    public boolean getAutoPlayNext() {
        return autoPlayNext;
    }

    public void setAutoPlayNext(boolean autoPlayNext) {
        this.autoPlayNext = autoPlayNext;
        autoNextButton.setSelected(autoPlayNext);
    }

    /**
     * Without a playlist there is nothing to play next, so the switch is hidden.
     */
    public void setCanAutoPlay(boolean canAutoPlay) {
        this.canAutoPlay = canAutoPlay;
        autoNextButton.setVisibility(canAutoPlay ? VISIBLE : GONE);
    }

    public void setPlayNextTip(int seconds) {
        nextTip.setText(getContext().getString(R.string.video_play_next_tip, seconds));
        nextTip.setVisibility(VISIBLE);
    }

    public void hidePlayNextTip() {
        nextTip.setVisibility(GONE);
    }

    public boolean isPlaySpeedVisible() {
        return speedPanel.getVisibility() == VISIBLE;
    }

    public void setPlaySpeedVisible(boolean visible) {
        speedPanel.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // While the panel is open, any pending auto-hide is cancelled, and scheduleHide will
            // not post a new one.
            handler.removeCallbacks(hideControlsTask);
            float current = player != null ? player.getSpeed() : 1f;
            for (int i = 0; i < SPEEDS.length; i++) {
                // Exact float comparison works because the player's speed is only ever the default
                // 1f or a value taken from SPEEDS.
                findViewById(SPEED_IDS[i]).setSelected(SPEEDS[i] == current);
            }
        }
    }

    /**
     * A locked video: the mask covers the player and its button leads to the purchase (charge 2,
     * 3) or the membership (charge 4).
     */
    public void showChargeTip(int charge, String tip) {
        charged = true;
        chargeTip.setText(tip);
        // Charge 4 gets the open-VIP label; any other value gets the buy label.
        chargeConfirm.setText(getContext().getString(charge == 4 ? R.string.video_charge_open_vip : R.string.video_charge_buy));
        chargeMask.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        // With charged now true, setControlsVisible hides the bottom bar whatever is asked.
        setControlsVisible(false);
    }

    public void hideChargeTip() {
        charged = false;
        chargeMask.setVisibility(GONE);
    }

    /**
     * Reports the time watched so far. leaving = the screen goes away, so the progress updates stop
     * as well.
     */
    public void recordPosition(boolean leaving) {
        if (statisticsStarted) {
            // Closes the open range and finishes the tracker once; the cleared flag makes a second
            // call report nothing.
            markRange();
            timeStatistics.finish();
            statisticsStarted = false;
        }
        if (leaving) {
            // Removes everything posted on the handler, including the progress loop and the
            // auto-hide.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Back to the state before anything was set up.
     */
    public void reset() {
        handler.removeCallbacks(progressTask);
        started = false;
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        positionView.setText(formatTime(0));
        // Falls back to the duration set through setDurant, or "00:00" if none was set.
        durationView.setText(formatTime(durationMillis));
        setPlayToggle(false);
        loadingView.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        nextTip.setVisibility(GONE);
        speedPanel.setVisibility(GONE);
        // Center play stays hidden under a locked video's mask.
        centerPlay.setVisibility(charged ? GONE : VISIBLE);
        bottomBar.setVisibility(GONE);
    }

    public void onPlayStateChanged(int state) {
        switch (state) {
            case NiceVideoPlayer.STATE_IDLE:
                loadingView.setVisibility(GONE);
                centerPlay.setVisibility(charged ? GONE : VISIBLE);
                setPlayToggle(false);
                break;
            case NiceVideoPlayer.STATE_PREPARING:
                // Cleared so that the next PLAYING counts as a new start, with fresh statistics
                // and onPlayStart.
                started = false;
                hidePlayNextTip();
                errorLayout.setVisibility(GONE);
                centerPlay.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                handler.removeCallbacks(progressTask);
                // Removed before posting so that a second PREPARED cannot run two progress loops
                // at once.
                handler.post(progressTask);
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                loadingView.setVisibility(GONE);
                centerPlay.setVisibility(GONE);
                setPlayToggle(true);
                // Only the first PLAYING after preparation starts statistics, notifies the
                // listener and shows the bars. A later PLAYING, such as a resume or the end of
                // buffering, just opens a new range at the current position, because PAUSED or
                // buffering already closed the earlier one.
                if (!started) {
                    started = true;
                    startStatistics();
                    if (playStatusListener != null) {
                        playStatusListener.onPlayStart();
                    }
                    setControlsVisible(true);
                } else {
                    rangeStart = currentPosition();
                }
                scheduleHide();
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                // Closes the watched range at the pause position so the paused time is not
                // counted.
                markRange();
                loadingView.setVisibility(GONE);
                centerPlay.setVisibility(VISIBLE);
                setPlayToggle(false);
                // While paused the bars stay up with no auto-hide.
                handler.removeCallbacks(hideControlsTask);
                setControlsVisible(true);
                break;
            case NiceVideoPlayer.STATE_BUFFERING_PLAYING:
            case NiceVideoPlayer.STATE_BUFFERING_PAUSED:
                markRange();
                loadingView.setVisibility(VISIBLE);
                setPlayToggle(state == NiceVideoPlayer.STATE_BUFFERING_PLAYING);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                handler.removeCallbacks(progressTask);
                // One last update so the seek bar and time show the end position after the loop
                // stopped.
                updateProgress();
                // leaving is false, so only the statistics are finished and other handler tasks
                // stay.
                recordPosition(false);
                setPlayToggle(false);
                centerPlay.setVisibility(VISIBLE);
                setControlsVisible(true);
                if (playStatusListener != null) {
                    playStatusListener.onPlayComplete();
                }
                break;
            case NiceVideoPlayer.STATE_ERROR:
                handler.removeCallbacks(progressTask);
                recordPosition(false);
                loadingView.setVisibility(GONE);
                centerPlay.setVisibility(GONE);
                setPlayToggle(false);
                errorTip.setText(R.string.video_play_error);
                // The error view also stays hidden under a locked video's mask.
                errorLayout.setVisibility(charged ? GONE : VISIBLE);
                if (playStatusListener != null) {
                    playStatusListener.onPlayError();
                }
                break;
        }
    }

    void onFullScreenChanged(boolean fullScreen) {
        topBar.setVisibility(fullScreen ? VISIBLE : GONE);
        fullScreenButton.setText(fullScreen ? R.string.video_exit_full_screen : R.string.video_full_screen);
    }

    private void setPlayToggle(boolean playing) {
        playToggle.setSelected(playing);
        playToggle.setText(playing ? R.string.video_pause : R.string.video_play);
    }

    private void startStatistics() {
        timeStatistics.reset();
        statisticsStarted = true;
        rangeStart = currentPosition();
    }

    private void markRange() {
        if (statisticsStarted) {
            int position = currentPosition();
            // Records [rangeStart, position] only when playback moved forward: rangeStart 10000
            // and position 25000 record 10000–25000, while a backward seek records nothing. In
            // both cases the next range starts at position.
            if (position > rangeStart) {
                timeStatistics.setTimeRange(rangeStart, position);
            }
            rangeStart = position;
        }
    }

    private int currentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // The duration is 0 before preparation, so the bar and duration text are left alone,
        // keeping the duration from setDurant.
        if (duration > 0) {
            // Progress is on a 0–100 scale, computed in long so 100 * position cannot overflow
            // int; position 90000 of duration 3600000 gives 2.
            seekBar.setProgress((int) (100L * position / duration));
            durationView.setText(formatTime(duration));
        }
        seekBar.setSecondaryProgress(player.getBufferPercentage());
        positionView.setText(formatTime(position));
    }

    private void setControlsVisible(boolean visible) {
        // The bottom bar needs the request, no charge mask and a started playback; the top bar
        // follows the request alone and only in full screen.
        boolean show = visible && !charged && started;
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        if (player != null && player.isFullScreen()) {
            topBar.setVisibility(visible ? VISIBLE : GONE);
        }
        if (show) {
            scheduleHide();
        }
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideControlsTask);
        // The hide is posted only while playing with the speed panel closed, so paused controls
        // stay on screen.
        if (player != null && player.isPlaybackPlaying() && !isPlaySpeedVisible()) {
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vc_back) {
            if (player != null) {
                player.exitFullScreen();
            }
        } else if (id == R.id.vc_collect) {
            if (navClickListener != null) {
                navClickListener.onCollectClick();
            }
        } else if (id == R.id.vc_share) {
            if (navClickListener != null) {
                navClickListener.onShareClick();
            }
        } else if (id == R.id.vc_center_play || id == R.id.vc_play_toggle) {
            togglePlay();
        } else if (id == R.id.vc_full_screen) {
            if (player != null) {
                if (player.isFullScreen()) {
                    player.exitFullScreen();
                } else {
                    player.enterFullScreen();
                }
            }
        } else if (id == R.id.vc_speed) {
            setPlaySpeedVisible(!isPlaySpeedVisible());
        } else if (id == R.id.vc_auto_next) {
            setAutoPlayNext(!autoPlayNext);
        } else if (id == R.id.vc_retry) {
            if (player != null) {
                hidePlayNextTip();
                player.start();
            }
        } else if (id == R.id.vc_charge_confirm) {
            if (chargeClickListener != null) {
                chargeClickListener.onConfirmClick();
            }
        } else if (id == R.id.vc_charge_mask) {
            // The mask swallows taps so the locked video cannot be started below it.
        } else if (v == this) {
            // A tap on the background first closes an open speed panel; otherwise it flips the
            // bars.
            if (isPlaySpeedVisible()) {
                setPlaySpeedVisible(false);
            } else {
                setControlsVisible(bottomBar.getVisibility() != VISIBLE);
            }
        } else {
            // A speed button is matched by its index in SPEED_IDS; its own text is copied onto the
            // speed button.
            for (int i = 0; i < SPEED_IDS.length; i++) {
                if (id == SPEED_IDS[i] && player != null) {
                    player.setSpeed(SPEEDS[i]);
                    speedButton.setText(((TextView) v).getText());
                    setPlaySpeedVisible(false);
                    scheduleHide();
                }
            }
        }
    }

    private void togglePlay() {
        // A locked video cannot be started or paused from the controls.
        if (player == null || charged) {
            return;
        }
        if (player.isPlaybackPlaying()) {
            player.pause();
        } else {
            player.start();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player != null) {
            // Previews the target time while dragging: progress 25 of a 200000 ms video gives
            // 50000 ms, shown as "00:50".
            positionView.setText(formatTime((long) player.getDuration() * progress / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(hideControlsTask);
        // Closes the watched range at the position before the drag, so the skipped part is not
        // counted.
        markRange();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player != null) {
            // The same percent-to-milliseconds conversion as the preview; rangeStart then moves to
            // the target so the next range is measured from there.
            int position = (int) ((long) player.getDuration() * seekBar.getProgress() / 100);
            player.seekTo(position);
            rangeStart = position;
        }
        scheduleHide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending hide is removed unless the player reports full screen at the moment of
        // detaching.
        if (player == null || !player.isFullScreen()) {
            handler.removeCallbacks(hideControlsTask);
        }
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        // Minutes are not capped at 59: 3725000 ms is 3725 s and reads "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
