/*
 * Cycles the search box hint through ConfigManager's hot keywords on a Handler timer. start posts
 * the first tick after initialDelayMs. Each tick calls rotateHint, which sets the next interval,
 * and then reschedules itself. pause cancels the pending tick and stores the time left in
 * initialDelayMs, so the next start resumes the countdown instead of restarting it.
 */
package com.zallemex.story.search.controllers;

import android.os.Handler;

import com.zallemex.story.application.ConfigManager;

import java.util.ArrayList;

/**
 * 搜索框提示词轮播器
 */
public class SearchHintRotator {
    private Runnable rotateTask;
    private final long baseIntervalMs = 8000;
    private long currentIntervalMs = 0;
    private int hintIndex = 0;
    private Handler handler = new Handler();
    private long lastTickTime;
    private long remainingMs = baseIntervalMs;
    private long initialDelayMs = 5000;

    public void start() {
        if (rotateTask == null) {
            rotateTask = new Runnable() {
                @Override
                public void run() {
                    rotateHint();
                    // The tick time and the interval just scheduled are recorded so that pause can
                    // work out the time left.
                    lastTickTime = System.currentTimeMillis();
                    remainingMs = currentIntervalMs;
                    handler.postDelayed(rotateTask, currentIntervalMs);
                }
            };
        }
        lastTickTime = System.currentTimeMillis();
        remainingMs = initialDelayMs;
        handler.postDelayed(rotateTask, initialDelayMs);
    }

    public void pause() {
        handler.removeCallbacks(rotateTask);
        long elapsed = System.currentTimeMillis() - lastTickTime;
        // Example: a tick at T scheduled 8000 ms ahead, then a pause at T+3000, leaves
        // initialDelayMs at 5000; max keeps it from going negative when the tick was already
        // overdue.
        initialDelayMs = Math.max(0, remainingMs - elapsed);
        remainingMs = initialDelayMs;
    }

    public void stop() {
        handler.removeCallbacks(rotateTask);
        rotateTask = null;
        handler = null;
        listener = null;
    }

    private void rotateHint() {
        ArrayList<String> list = ConfigManager.getInstance().getHotKeywords();
        if (list == null || list.isEmpty()) {
            // With no keywords the next check comes after 1000 ms instead of 8000, so a list that
            // is filled later is picked up within a second.
            currentIntervalMs = 1000;
            return;
        }
        currentIntervalMs = baseIntervalMs;
        // Because of the pre-increment the first tick shows index 1, not 0; with three keywords
        // the order is 1, 2, 0, 1.
        hintIndex = (++hintIndex) % list.size();
        String hint = list.get(hintIndex);
        if (listener != null) {
            listener.onHintChanged(hint);
        }
    }

    private OnHintChangeListener listener;

    public void setOnHintChangeListener(OnHintChangeListener listener) {
        this.listener = listener;
    }

    public interface OnHintChangeListener {
        void onHintChanged(String hint);
    }
}
