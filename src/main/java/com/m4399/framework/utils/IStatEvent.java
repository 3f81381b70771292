/*
 * Declares the statistics callbacks an implementation supplies: named events with an optional
 * value, label, key/value pairs or map, a log event with an immediate flag, and page and Activity
 * lifecycle hooks. UMengEventUtils forwards to the implementation the application returns from
 * getStatEvent.
 */
package com.m4399.framework.utils;

import android.app.Activity;

import java.util.Map;

/**
 * 统计事件，由业务包实现
 */
public interface IStatEvent {

    void onEvent(String eventId);

    void onEvent(String eventId, String value);

    /**
     * Values are key, value pairs.
     */
    void onEvent(String eventId, String... values);

    void onEvent(String eventId, Map<String, String> map);

    void onEvent(String eventId, String eventLabel, Map<String, String> map);

    void onEventLog(String eventId, Map<String, Object> map, boolean immediately);

    void onPageStart(String page);

    void onPageEnd(String page);

    void onResume(Activity activity);

    void onPause(Activity activity);
}
