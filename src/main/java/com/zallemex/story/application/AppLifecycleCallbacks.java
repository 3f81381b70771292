/*
 * Turns per-activity lifecycle events into app-wide foreground, background, resume and pause calls
 * on one listener by counting started and resumed activities. When the app moves from one of its
 * activities to another, their events overlap. The wasPaused flag keeps such a switch from being
 * reported as the app pausing or resuming.
 */
package com.zallemex.story.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private ForegroundListener listener;
    /**
     * True between an activity pausing and the next resume or stop; it marks that a pause may be
     * part of an activity switch.
     */
    private boolean wasPaused;
    private int startedCount, resumedCount;

    public AppLifecycleCallbacks(ForegroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0 && listener != null)
            listener.onForeground();
        ++startedCount;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example switch from A to B: A pauses (wasPaused true, resumed 0), then B resumes with
        // resumedCount 0 but wasPaused true, so onResume is skipped. After a background stop,
        // wasPaused has been cleared, so the next resume reports it.
        if (resumedCount == 0 && !wasPaused && listener != null)
            listener.onResume();
        wasPaused = false;
        ++resumedCount;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        wasPaused = true;
        --resumedCount;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the last started activity stopping means the app leaves the foreground. On leaving,
        // A pauses and then stops with startedCount 1, which gives onPause and then onBackground.
        // During a switch, A stops while B is also started (count 2), so nothing is reported.
        if (startedCount == 1 && listener != null) {
            if (wasPaused && resumedCount == 0) {
                listener.onPause();
            }
            listener.onBackground();
        }
        wasPaused = false;
        --startedCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();

        void onResume();

        void onPause();
    }
}
