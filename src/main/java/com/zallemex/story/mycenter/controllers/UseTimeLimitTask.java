/*
 * Schedules a reminder that fires once the remaining use time from AppConfig has elapsed. On
 * firing it shows a UseTimeLimitDialog over the current activity, posts a "time ran out" RxBus
 * event and plays a tip sound. Dismissing the dialog posts the reverse event and starts the
 * countdown again. An RxBus change event also restarts the countdown, and stopTimer cancels it and
 * frees the sound.
 */
package com.zallemex.story.mycenter.controllers;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.mycenter.widget.UseTimeLimitDialog;

/**
 * 使用时间限制任务。
 * 实现超过用户设定的使用时长之后，弹出时间限制提醒。
 */
public class UseTimeLimitTask {

    /**
     * Kept so startTimer can tell while the dialog is open; its dismiss listener restarts the
     * timer itself.
     */
    private UseTimeLimitDialog limitDialog;
    /**
     * Milliseconds, reread from AppConfig on each start and passed straight to postDelayed as the
     * delay.
     */
    private long remainingUseTime;

    /**
     * One Runnable is reused so removeCallbacks can cancel the pending post; null means stopped,
     * and the next startTimer creates a new one.
     */
    private Runnable timeUpRunnable;
    private Handler handler = new Handler();
    /**
     * Created lazily by playTipSound; soundId is only valid for this pool instance.
     */
    private SoundPool soundPool;
    private int soundId;

    public UseTimeLimitTask() {
        // Registering is what lets limitedUseTimeChanged receive posts on its tag.
        RxBus.get().register(this);
    }

    /**
     * 尝试开始计时器
     */
    public void startTimer() {
        // Returns without touching any callback already pending, so an earlier countdown keeps
        // running.
        if (!BunnyEarsStoryApplication.getApplication().isForeground()) {
            return;
        }

        if (limitDialog != null && limitDialog.isShowing()) {
            return;
        }

        // 自动暂停所有音频的播放
        if (soundPool != null) {
            soundPool.autoPause();
        }


        remainingUseTime = AppConfig.getInstance().getRemainingUseTime();
        if (timeUpRunnable == null) {
            timeUpRunnable = new Runnable() {
                @Override
                public void run() {
                    onTimeUp();
                }
            };
        } else {
            // Removing before posting keeps at most one pending callback; repeated starts from
            // change events would otherwise stack reminders.
            handler.removeCallbacks(timeUpRunnable);
        }

        if (remainingUseTime + System.currentTimeMillis() > 0) {
            handler.postDelayed(timeUpRunnable, remainingUseTime);
        }
    }

    /**
     * 停止计时器
     */
    public void stopTimer() {
        // The sound pool is released only when a timer was active; releaseSound releases it
        // unconditionally.
        if (timeUpRunnable != null) {
            handler.removeCallbacks(timeUpRunnable);
            timeUpRunnable = null;

            // 释放音频资源
            if (soundPool != null) {
                soundPool.autoPause(); //自动暂停所有音频的播放
                soundPool.release();
                soundPool = null;
            }
        }
    }

    /**
     * 时间到
     */
    private void onTimeUp() {
        // In the background it returns without a dialog and without posting the reminder again.
        if (!BunnyEarsStoryApplication.getApplication().isForeground()) {
            return;
        }

        final Activity curActivity = BunnyEarsStoryApplication.getApplication().getCurActivity();
        if (curActivity != null) {
            // Retries every 100 ms until the activity reports running; activities that are not
            // BaseActivity get the dialog at once.
            if (curActivity instanceof BaseActivity && !((BaseActivity) curActivity).isRunning()) {
                //如果Activity未运行，继续延迟
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTimeUp();
                    }
                }, 100);
            } else {
                // The true event goes out before the dialog shows and the false one after
                // dismissal, so subscribers see them in pairs.
                sendRunOutOfTimeEvent(true);
                limitDialog = new UseTimeLimitDialog(curActivity);
                limitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // 恢复计时
                        sendRunOutOfTimeEvent(false);
                        startTimer();
                    }
                });
                limitDialog.show();

                // 播放提示
                playTipSound(curActivity);
            }
        }
    }

    /**
     * 发送使用时间是否耗尽的事件。
     */
    private void sendRunOutOfTimeEvent(boolean isRunOutOfTime) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is.run.out.of.limited.use.time", isRunOutOfTime);
        RxBus.get().post("tag.run.out.of.limited.use.time", bundle);
    }

    /**
     * 音频提示
     */
    private void playTipSound(Activity activity) {
        // Loading is asynchronous, so the first call plays from the completion listener; later
        // calls play the loaded sample directly.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attr = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .setAudioAttributes(attr)
                        .build();

            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            }

            soundId = soundPool.load(activity, R.raw.mtd_audio_use_time_limited_tip, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Full volume on both channels, priority 100, loop 0 (play once), normal rate;
                    // the load status is not checked.
                    soundPool.play(soundId, 1, 1, 100, 0, 1);
                }
            });

        } else {
            soundPool.play(soundId, 1, 1, 100, 0, 1);
        }
    }

    /**
     * 释放音频资源。
     */
    public void releaseSound() {
        // Set to null so a later playTipSound builds and loads a fresh pool.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.release();
            soundPool = null;
        }
    }

    @Subscribe(tags = {@Tag("tag.limited.use.time.changed")})
    @Keep
    public void limitedUseTimeChanged(Long limitedUseTime) {
        startTimer();
    }
}
