/*
 * Shows a player above the keyguard for the audio that ListenManager is handling, with a clock,
 * cover image, blurred background, seek bar and play, previous and next buttons. The activity
 * registers as a ListenManager listener, so state, audio and play-state callbacks repaint the
 * views. Two Runnables share one handler: clockTask refreshes the clock once a second between
 * onResume and onPause, and progressTask updates the seek bar and played time once a second until
 * it is removed. Creation, onUserLeaveHint and destruction each send an ACTION_LOCK_SCREEN
 * broadcast, the last two with islock set to false. A completed slide or leaving through
 * onUserLeaveHint closes the screen, and back is ignored.
 */
package com.zallemex.story.listen.controllers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import log.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.controllers.BaseActivity;
import com.m4399.support.utils.ImageProvide;
import com.m4399.support.utils.StatusBarHelper;
import com.m4399.support.widget.CircleImageView;
import com.zallemex.story.R;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.listen.helper.BlurTransformation;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenServiceCallback.ListenStateListener;
import com.zallemex.story.listen.views.PlaySeekBar;
import com.zallemex.story.listen.views.ScalableImageView;
import com.zallemex.story.listen.views.SlidingFinishLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 听单锁屏页
 */

public class ListenLockActivity extends BaseActivity implements ListenStateListener {

    /**
     * Shows the current cover after loadBlurredBackground blurs it.
     */
    private ImageView backgroundView;

    private CircleImageView coverView;

    private TextView lockTimeView;

    private TextView lockDateView;

    private TextView storyNameView;

    private ScalableImageView playButton;

    private ScalableImageView nextButton;

    private ScalableImageView prevButton;

    private PlaySeekBar seekBar;

    private TextView playedTimeView;

    private TextView durationView;

    /**
     * Set in initView and shared by clockTask and progressTask.
     */
    private Handler handler;

    /**
     * Root layout; a completed slide on it finishes the activity.
     */
    private SlidingFinishLayout slidingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lock screen is announced first, with no islock extra, unlike the broadcasts sent on
        // leave and destroy.
        Intent intent = new Intent();
        intent.setAction("com.zallemex.story.ACTION_LOCK_SCREEN");
        sendBroadcast(intent);
        // Without a ListenManager there is nothing to control, so the screen closes before window
        // flags are set or the listener is registered.
        if (ListenManager.getInstance() == null) {
            finish();
            return;
        }

        // Lets the layout extend under the status bar and past the screen edges; initView adds
        // status-bar padding on API 19 and above to offset this.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Shows the activity above the keyguard and asks the system to dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Registered here and removed in onDestroy, so manager callbacks arrive for the whole life
        // of the activity.
        ListenManager.getInstance().addListener(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // The platform calls this when the user moves the activity to the background, for example
        // with Home; the screen reports islock false and finishes rather than remaining in the
        // back stack.
        Logger.log("lock", "onUserLeaveHint");
        super.onUserLeaveHint();
        Intent intent = new Intent();
        intent.setAction("com.zallemex.story.ACTION_LOCK_SCREEN");
        intent.putExtra("islock",false);
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("lock", " on resume");
        // clockTask reposts itself every second and onResume can run many times, so the pending
        // copy is removed first to keep a single clock loop.
        handler.removeCallbacks(clockTask);
        handler.post(clockTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e("lock", " on pause");
        // Stops the clock loop while hidden; onResume starts it again.
        handler.removeCallbacks(clockTask);
    }

    @Override
    protected void onDestroy() {
        // islock false is sent here even if onUserLeaveHint already sent it, so receivers get it
        // however the screen closes, including after a slide.
        Intent intent = new Intent();
        intent.setAction("com.zallemex.story.ACTION_LOCK_SCREEN");
        intent.putExtra("islock",false);
        sendBroadcast(intent);
        super.onDestroy();
        Logger.e("lock", " on destroy");
        if (ListenManager.getInstance() != null) {
            ListenManager.getInstance().removeListener(this);
        }

        // Only progressTask is removed here, because onPause runs before onDestroy and has already
        // removed clockTask.
        if (handler != null) {
            handler.removeCallbacks(progressTask);
        }

        // Clears pending Glide loads so they do not deliver into views of a destroyed activity.
        if (coverView != null) {
            Glide.clear(coverView);
        }

        if (backgroundView != null) {
            Glide.clear(backgroundView);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_listen_lock;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        lockTimeView = (TextView) findViewById(R.id.iv_lock_time);
        lockDateView = (TextView) findViewById(R.id.iv_lock_date);
        storyNameView = (TextView) findViewById(R.id.tv_story_name);
        playButton = (ScalableImageView) findViewById(R.id.iv_playing_play);
        prevButton = (ScalableImageView) findViewById(R.id.iv_playing_pre);
        nextButton = (ScalableImageView) findViewById(R.id.iv_playing_next);
        seekBar = (PlaySeekBar) findViewById(R.id.sb_play_seek);
        playedTimeView = (TextView) findViewById(R.id.tv_music_duration_played);
        durationView = (TextView) findViewById(R.id.tv_music_duration);
        slidingLayout = (SlidingFinishLayout) findViewById(R.id.lock_root);
        backgroundView = (ImageView) findViewById(R.id.iv_lock_background);
        coverView = (CircleImageView) findViewById(R.id.iv_lock_cover);

        // A completed slide closes the lock screen; with back ignored, this and leaving the app
        // are the ways out.
        slidingLayout.setOnSildingFinishListener(new SlidingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                ListenLockActivity.this.finish();
            }
        });
        // The slide is tracked on the window's decor view.
        slidingLayout.setTouchView(getWindow().getDecorView());

        // Must exist before syncPlayerState runs, because that call may post progressTask.
        handler = new SafeHandler();

        setupPlayerControls();
        syncPlayerState();
        //获取通知栏高度
        if (Build.VERSION.SDK_INT >= 19) {
            // Keeps content out from under the status bar, which the no-limits layout flag
            // otherwise lets it cover.
            slidingLayout.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
        }

    }

    @Override
    public void onStateChanged() {
        // Refreshes duration, title, cover and background from the manager's current item; the
        // progress loop restarts only when the queue has items.
        if (ListenManager.getInstance() == null) {
            finish();
            return;
        }
        durationView.setText(CommonUtils.formatDuration(ListenManager.getInstance().getDuration()));
        storyNameView.setText(ListenManager.getInstance().getCurrentItem().getName());
        ImageProvide.with(this)
                .load(ListenManager.getInstance().getCurrentItem().getImageUrl())
                .placeholder(R.mipmap.mtd_png_player_default_bg)
                .asBitmap().into(coverView);
        loadBlurredBackground(ListenManager.getInstance().getCurrentItem().getImageUrl());

        if (ListenManager.getInstance().getQueue() == null || ListenManager.getInstance().getQueue().isEmpty()) {
            return;
        }
        // Any pending progressTask is removed so only one loop runs, then the first update runs
        // after 10 ms.
        if (handler != null) {
            if (progressTask != null) {
                handler.removeCallbacks(progressTask);
            }
            handler.postDelayed(progressTask, 10);
        }

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // The play icon resource is shown while playing or loading and the pause resource
        // otherwise; the progress loop runs only in the playing branch, so the bar stops moving
        // when paused.
        if (playing) {
            playButton.setImageResource(R.mipmap.mtd_png_play_play);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else {
            if (ListenManager.getInstance().isLoading()) {
                playButton.setImageResource(R.mipmap.mtd_png_play_play);
            } else {
                playButton.setImageResource(R.mipmap.mtd_png_play_pause);
            }
            handler.removeCallbacks(progressTask);
        }
    }

    @Override
    public void onQueueChanged(int playingIndex) {
        // The queue index from the callback is written as the seek bar's secondary progress.
        seekBar.setSecondaryProgress(playingIndex);
    }

    @Override
    public void onAudioChanged(StoryListItemModel audio) {
        // A new track resets both bar layers and the played-time label, and takes duration, title
        // and artwork from the model passed in rather than from the manager.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        playedTimeView.setText(R.string.initialized_time_delay);
        durationView.setText(CommonUtils.formatDuration(audio.getTime()));
        storyNameView.setText(audio.getName());
        ImageProvide.with(this)
                .load(audio.getImageUrl()).placeholder(R.mipmap.mtd_png_player_default_bg)
                .asBitmap()
                .into(coverView);
        loadBlurredBackground(audio.getImageUrl());

    }

    private void setupPlayerControls() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the manager's current playing state, not the icon shown.
                if (ListenManager.getInstance().isPlaying()) {
                    ListenManager.getInstance().pause();
                } else {
                    ListenManager.getInstance().resume();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenManager.getInstance().playNext();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListenManager.getInstance().playPrevious();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label, showing the time the drag would seek to;
                // progressTask sets the label itself during playback.
                if (fromUser) {
                    playedTimeView.setText(CommonUtils.formatDuration(progressToPosition(progress)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // progressTask is stopped while dragging so its setProgress calls do not pull the
                // thumb back to the playing position.
                ListenLockActivity.this.handler.removeCallbacks(progressTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the dropped position, then restarts the progress loop.
                ListenManager.getInstance().seekTo(progressToPosition(seekBar.getProgress()));
                ListenLockActivity.this.handler.removeCallbacks(progressTask);
                ListenLockActivity.this.handler.post(progressTask);
            }
        });
    }

    private void syncPlayerState() {
        // Builds the first screen from the manager: when playing, progressTask fills the bar;
        // otherwise the bar and label are set once from the current position.
        if (ListenManager.getInstance() == null) {
            finish();
            return;
        }

        durationView.setText(CommonUtils.formatDuration(ListenManager.getInstance().getDuration()));
        storyNameView.setText(ListenManager.getInstance().getCurrentItem().getName());

        if (ListenManager.getInstance().isPlaying()) {
            playButton.setImageResource(R.mipmap.mtd_png_play_play);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        } else {
            if (ListenManager.getInstance().isLoading()) {
                playButton.setImageResource(R.mipmap.mtd_png_play_play);
            } else {
                playButton.setImageResource(R.mipmap.mtd_png_play_pause);
            }
            // Maps position onto the bar's range: position 30000 of duration 120000 with max 1000
            // gives 1000 × 0.25 = 250.
            int progress = (int) (seekBar.getMax() * ((float) ListenManager.getInstance().getCurrentPosition() / (float) ListenManager.getInstance().getDuration()));
            seekBar.setProgress(progress);
            playedTimeView.setText(CommonUtils.formatDuration(ListenManager.getInstance().getCurrentPosition()));
        }

        ImageProvide.with(this)
                .load(ListenManager.getInstance().getCurrentItem().getImageUrl())
                .placeholder(R.mipmap.mtd_png_player_default_bg)
                .asBitmap()
                .into(coverView);

        loadBlurredBackground(ListenManager.getInstance().getCurrentItem().getImageUrl());

    }

    private void loadBlurredBackground(String coverPath) {

        // Cancels the earlier load into the background view so an older cover cannot arrive on top
        // of the new one.
        Glide.clear(backgroundView);
        // Memory cache is skipped and a BlurTransformation with argument 25 is applied; the list
        // background image shows while loading and on failure.
        Glide.with(this)
                .load(coverPath)
                .asBitmap()
                .skipMemoryCache(true)
                .placeholder(R.mipmap.mtd_png_listen_list_bg)
                .error(R.mipmap.mtd_png_listen_list_bg)
                .transform(new Transformation[]{new BlurTransformation(this, 25)})  // 毛玻璃效果
                .into(backgroundView);
    }

    private int progressToPosition(int progress) {
        // Inverse of the bar mapping: progress 25 on a bar of max 100 with duration 200000 gives
        // rate 0.25 and position 50000, in the manager's duration units.
        int duration = (int) ListenManager.getInstance().getDuration();
        float rate = ((float) progress) / ((float) seekBar.getMax());
        int position = (int) (duration * rate);
        return position;
    }

    Runnable clockTask = new Runnable() {
        @Override
        public void run() {
            // The pattern puts "-" only between the time and date parts, so splitting gives arr[0]
            // as the HH:mm clock and arr[1] as month, day and weekday in Chinese.
            String timeData = new SimpleDateFormat("HH:mm-MM月dd日 E", Locale.CHINESE).format(new Date());
            String[] arr = timeData.split("-");
            lockTimeView.setText(arr[0]);
            lockDateView.setText(arr[1]);
            // Reposts itself once a second until onPause removes it.
            handler.postDelayed(clockTask, 1000L);
        }
    };

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Same mapping as syncPlayerState. This task reposts itself, so callers
            // remove it before posting it.
            int progress = (int) (seekBar.getMax() * ((float) ListenManager.getInstance().getCurrentPosition() / (float) ListenManager.getInstance().getDuration()));
            seekBar.setProgress(progress);
            playedTimeView.setText(CommonUtils.formatDuration(ListenManager.getInstance().getCurrentPosition()));
            handler.postDelayed(this, 1000);
        }
    };

    @Subscribe(tags = {@Tag("tag.listen.audio.loading")})
    @Keep
    public void onListenAudioLoading(Boolean isLoading) {
        // The null check covers events that arrive before initView has found the seek bar.
        if (seekBar != null) {
            seekBar.setLoading(isLoading);
        }
    }

    @Override
    protected String getUmengPageTitle() {
        // Page title reported to analytics.
        return "音频播放锁屏页";
    }

    /**
     * Back is swallowed, so the screen can only be left by sliding or by leaving the app.
     */
    @Override
    public void onBackPressed() {
    }

}
