/*
 * Turns activity lifecycle callbacks into app-level session start and end events. A count of
 * resumed activities drives it. The first resume after the app was in the background sends
 * AppStart. When the count falls to zero, an end task is posted on the main looper for thirty
 * seconds later; it sends AppEnd unless another resume cancels it first. The first-install flag is
 * read from preferences once per tracker and immediately stored as false.
 */
package app.session;

import analytics.util.TimeUtils;
import analytics.util.prefs.Prefs;
import cn.m4399.analy.core.EventBuilder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * <p/>
 * 事件跟踪器
 */

public class SessionTracker extends TrackingLifecycleCallbacks {

    /**
     * Grace period before a session counts as ended; also subtracted from the AppEnd duration.
     */
    private static final long THIRTY_SECOND = 30 * 1000;
    /**
     * 结束会话任务使用的锁
     */
    public final Object lock;
    /**
     * 处于 resumed 状态的 Activity 数量
     */
    public volatile int resumedCount;
    /**
     * Starts true so the very first resume sends AppStart; only the end task sets it back to true.
     */
    public volatile boolean background;
    /**
     * 是否是第一次安装
     */
    public boolean firstInstall;
    /**
     * False for this tracker's first AppStart, true for every later one.
     */
    public boolean resumeFromBackground;
    public long sessionStartTime;
    public Activity currentActivity;
    public Handler handler;
    /** 延迟发送应用结束事件的任务 */
    public Runnable endSessionTask;

    public SessionTracker() {
        lock = new Object();
        resumedCount = 0;
        background = true;
        resumeFromBackground = false;
        sessionStartTime = TimeUtils.currentTimeMillis();
        currentActivity = null;
        handler = new Handler(Looper.getMainLooper());
        endSessionTask = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    background = true;
                    sendEndEvent();
                }
            }
        };
        firstInstall = Prefs.getBoolean("first_install", true);
        // Writing false right after reading means only the first tracker created after install
        // sees true.
        Prefs.putBoolean("first_install", false); // first time only
    }

    public void clearActivity() {
        currentActivity = null;
        // Removing all callbacks also cancels a pending end task and any scheduleResume replay.
        handler.removeCallbacksAndMessages(null);
    }

    public final synchronized void activityResumed() {
        resumedCount += 1;
        handler.removeCallbacks(endSessionTask);
        // Both checks are needed: switching activities within thirty seconds leaves background
        // false, so the new resume continues the session. Example: A pauses (count 0, end task
        // posted), B resumes 2 s later (count 1, task removed, no AppStart).
        if (resumedCount == 1 && background) {
            sendStartEvent();
        }
        background = false;
    }

    public final synchronized void activityPaused() {
        resumedCount -= 1;
        if (resumedCount == 0) {
            // Posting only at zero means pausing one activity while another is still resumed never
            // schedules an end.
            handler.postDelayed(endSessionTask, THIRTY_SECOND);
        }
    }

    /**
     * 发送应用开始事件
     */
    public final void sendStartEvent() {
        EventBuilder.create("AppStart")
                .put("$is_first_time", firstInstall)
                .put("$resume_from_background", resumeFromBackground)
                .put("$screen_name", getActivityName())
                .put("$title", getActivityTitle())
                .send();

        firstInstall = false;
        resumeFromBackground = true;
        sessionStartTime = TimeUtils.currentTimeMillis();
    }

    public final String getActivityTitle() {
        Activity activity = currentActivity;
        if (activity != null) {
            CharSequence title = activity.getTitle();
            if (title != null) {
                return title.toString();
            }
        }
        return "";
    }

    public final String getActivityName() {
        Activity activity = currentActivity;
        if (activity != null) {
            return activity.getClass().getName();
        }
        return "";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        activityPaused();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Set before activityResumed so AppStart reports this activity's name and title.
        currentActivity = activity;
        activityResumed();
    }

    public final void sendEndEvent() {
        // The end task runs thirty seconds after the last pause, so subtracting that delay
        // approximates the time up to the pause. Example: start at 0 ms, last pause at 100000,
        // task runs at 130000, duration 100000.
        long duration = TimeUtils.currentTimeMillis() - sessionStartTime - THIRTY_SECOND;
        EventBuilder.create("AppEnd")
                .put("$event_duration", duration)
                .put("$screen_name", getActivityName())
                .put("$title", getActivityTitle())
                .send();
    }

    public synchronized void scheduleResume(final Activity activity) {
        // 延迟处理；若期间已有 Activity 回调 resumed，则不再处理
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A real resume callback within the 200 ms sets currentActivity, so the replay is
                // skipped and the activity is not counted twice.
                if (currentActivity != null) {
                    return;
                }
                currentActivity = activity;
                activityResumed();
            }
        }, 200);
    }
}
