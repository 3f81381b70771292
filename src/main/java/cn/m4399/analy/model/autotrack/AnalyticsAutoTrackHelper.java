package cn.m4399.analy.model.autotrack;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

import cn.m4399.analy.core.Analytics;
import cn.m4399.analy.core.EventBuilder;

/**
 * Automatic page tracking: each resumed Activity is an AppViewScreen event, and its pause an
 * AppViewScreenEnd event with the time it was shown. Nothing is tracked before analytics is set
 * up; the other lifecycle steps carry no event.
 */
public class AnalyticsAutoTrackHelper {
    private static final Map<Activity, Long> RESUMED_AT = new WeakHashMap<>();

    public static void trackActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public static void trackActivityStart(Activity activity) {
    }

    public static void trackActivityResumed(Activity activity) {
        RESUMED_AT.put(activity, System.currentTimeMillis());
        if (Analytics.isEnabled()) {
            EventBuilder.create("AppViewScreen")
                    .put("$screen_name", activity.getClass().getName())
                    .put("$title", String.valueOf(activity.getTitle()))
                    .send();
        }
    }

    public static void trackActivityPaused(Activity activity) {
        Long resumedAt = RESUMED_AT.remove(activity);
        if (resumedAt != null && Analytics.isEnabled()) {
            EventBuilder.create("AppViewScreenEnd")
                    .put("$screen_name", activity.getClass().getName())
                    .put("$event_duration", System.currentTimeMillis() - resumedAt)
                    .send();
        }
    }

    public static void trackActivityStopped(Activity activity) {
    }

    public static void trackActivityDestroyed(Activity activity) {
        RESUMED_AT.remove(activity);
    }
}
