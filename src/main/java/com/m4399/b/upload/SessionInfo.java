package com.m4399.b.upload;

import com.m4399.analytics.callback.SendListener;

/**
 * State of the current send session: when it started, when data was last sent and whether data
 * is still waiting after a failed post.
 */
public class SessionInfo implements SendListener {
    public long startTime = System.currentTimeMillis();
    public long timestamp;
    private boolean pendingData;

    public boolean hasPendingData() {
        return pendingData;
    }

    public void clearPendingData() {
        pendingData = false;
    }

    public void markSent() {
        timestamp = System.currentTimeMillis();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRequestSent() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
        pendingData = true;
    }
}
