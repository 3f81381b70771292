/*
 * Forwards statistics calls to the IStatEvent that the application returns from getStatEvent. When
 * there is no application or no implementation, each call does nothing.
 */
package com.m4399.framework.utils;

import android.app.Activity;

import com.m4399.framework.BaseApplication;

import java.util.Map;

/**
 * 统计事件：交给业务包的 IStatEvent，没有时不统计
 */
public class UMengEventUtils {

    private static IStatEvent stat() {
        // The implementation is looked up on every call, so one supplied after startup is used
        // from then on.
        BaseApplication app = BaseApplication.getApplication();
        return app == null ? null : app.getStatEvent();
    }

    public static void onEvent(String eventId) {
        IStatEvent stat = stat();
        if (stat != null) {
            stat.onEvent(eventId);
        }
    }

    public static void onEvent(String eventId, String value) {
        IStatEvent stat = stat();
        if (stat != null) {
            stat.onEvent(eventId, value);
        }
    }

    /**
     * Values are key, value pairs.
     */
    public static void onEvent(String eventId, String... values) {
        IStatEvent stat = stat();
        if (stat != null) {
            stat.onEvent(eventId, values);
        }
    }

    /**
     * The map is passed straight to the implementation.
     */
    public static void onEvent(String eventId, Map<String, String> map) {
        IStatEvent stat = stat();
        if (stat != null) {
            stat.onEvent(eventId, map);
        }
    }

    public static void onPageStart(String page) {
        IStatEvent stat = stat();
        if (stat != null) {
            // Each onPageStart is expected to be paired with an onPageEnd for the same page name.
            stat.onPageStart(page);
        }
    }

    public static void onPageEnd(String page) {
        IStatEvent stat = stat();
        if (stat != null) {
            stat.onPageEnd(page);
        }
    }

    public static void onResume(Activity activity) {
        IStatEvent stat = stat();
        if (stat != null) {
            // The activity is passed unchanged to the implementation's onResume.
            stat.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        IStatEvent stat = stat();
        if (stat != null) {
            stat.onPause(activity);
        }
    }
}
