package com.zallemex.story.listen.helper;

import android.os.Handler;
import android.os.Looper;

import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.listen.service.ListenManager;

/**
 * Sleep timer of the listening player: stops playback after a number of minutes (mode 2) or after
 * a number of finished stories (mode 1).
 */
public class PlayTimeLimiter {

    public static final int MODE_COUNT = 1;
    public static final int MODE_MINUTES = 2;

    private static PlayTimeLimiter instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int mode;
    private int value;
    private int remainingStories;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            reset();
            ListenManager.getInstance().pause();
        }
    };

    public static synchronized PlayTimeLimiter getInstance() {
        if (instance == null) {
            instance = new PlayTimeLimiter();
        }
        return instance;
    }

    public void start(int mode, int value) {
        handler.removeCallbacks(timeUp);
        this.mode = mode;
        this.value = value;
        if (mode == MODE_MINUTES) {
            handler.postDelayed(timeUp, value * 60 * 1000L);
        } else {
            remainingStories = value;
        }
    }

    /**
     * Clears the timer, the stored option and the timer button's selected state.
     */
    public void reset() {
        handler.removeCallbacks(timeUp);
        boolean wasRunning = mode != 0;
        mode = 0;
        value = 0;
        remainingStories = 0;
        if (wasRunning) {
            ConfigManager.getInstance().setJumpIndex(0);
            RxBus.get().post("tag.play.time.option", 0);
        }
    }

    public String getEndTip() {
        if (mode == MODE_MINUTES) {
            return BunnyEarsStoryApplication.getInstance().getString(R.string.play_time_end_minutes, value);
        } else if (mode == MODE_COUNT) {
            return BunnyEarsStoryApplication.getInstance().getString(R.string.play_time_end_count, value);
        }
        return "";
    }

    /**
     * Called when a story finishes; false means playback must stop here.
     */
    public boolean onItemFinished() {
        if (mode != MODE_COUNT) {
            return true;
        }
        remainingStories--;
        if (remainingStories > 0) {
            return true;
        }
        reset();
        return false;
    }
}
