/*
 * Measures the time from start to stop of one request, logs it with the URL, and calls the warning
 * listener when it exceeds the threshold in milliseconds, 5000 unless set otherwise. start must
 * run before stop for the measured time to mean anything.
 */
package com.m4399.framework.net;

import logging.core.Logger;

import java.util.Map;

/**
 *
 *  Response Time Monitor
 *
 */
public class HttpRequestThresholdMonitor {
    private long startTime;
    private long endTime;
    private int threshold = 5000;
    private String url;
    private Map<String, Object> params;
    private OnMonitorWarningListener warningListener;

    public interface OnMonitorWarningListener{
        void onWarn(String url, Map<String, Object> params, long responseTime);
    }

    public void setRequestUrl(String url) {
        this.url = url;
    }

    public void setRequestParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setWarningListener(OnMonitorWarningListener warningListener) {
        this.warningListener = warningListener;
    }

    public void setThresholdConfig(int threshold) {
        this.threshold = threshold;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;
        Logger.info("接口名为：%s，接口访问时间为：%d", url, costTime);
        // The comparison is strictly greater, so a request of exactly 5000 ms does not warn by
        // default. Nothing is reported when no listener is set.
        if (costTime > threshold && warningListener != null) {
            warningListener.onWarn(url, params, costTime);
        }
    }

}
