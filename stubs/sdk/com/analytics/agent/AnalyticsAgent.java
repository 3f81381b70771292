// Stand-in for the statistics agent (com.analytics.agent), which no registry serves. Nothing is sent to
// a statistics server: events and page and activity visits are logged and kept in memory (the last
// 500 records).
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Map;

public class AnalyticsAgent {

    private static final int MAX_RECORDS = 500;
    private static final ArrayDeque<String> records = new ArrayDeque<>();

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("event " + eventId + " " + map);
    }

    public static void onPageStart(String page) {
        record("page start " + page);
    }

    public static void onPageEnd(String page) {
        record("page end " + page);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getName());
    }

    private static void record(String entry) {
        Log.d("AnalyticsAgent", entry);
        synchronized (records) {
            if (records.size() == MAX_RECORDS) {
                records.removeFirst();
            }
            records.addLast(System.currentTimeMillis() + " " + entry);
        }
    }
}
