package cn.m4399.analy.core;

import app.sdk.internal.data.config.BatchConfig;

import java.util.Collections;
import java.util.List;

/** Report options; the defaults come from {@link BatchConfig}. */
public final class ReportOptions {
    /**
     * Each option starts from its BatchConfig default, so an option never set keeps that default.
     */
    public boolean debugMode = BatchConfig.DEFAULT_DEBUG_MODE;
    public int sessionTimeout = BatchConfig.DEFAULT_SESSION_TIMEOUT;
    public int maxCacheSize = BatchConfig.DEFAULT_MAX_CACHE_SIZE;
    public boolean uploadOnWifi = BatchConfig.DEFAULT_UPLOAD_ON_WIFI;
    /**
     * Starts as the shared immutable empty list, so callers must replace the field rather than add
     * to it.
     */
    public List<Integer> events = Collections.emptyList();

    /**
     * Set session timeout.
     *
     * @param sessionTimeout the session timeout
     */
    public ReportOptions setSessionTimeout(int sessionTimeout) {
        // No range check; zero or negative values are stored as given.
        this.sessionTimeout = sessionTimeout;
        return this;
    }

    /** Enable debug mode. */
    public ReportOptions setDebugMode(boolean debug) {
        this.debugMode = debug;
        return this;
    }

    /** Whether debug mode is enabled. */
    public boolean isDebugMode() {
        return debugMode;
    }

    /** Get session timeout */
    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Config the size of the cache.
     *
     * @param cacheSize the max cache size
     */
    public ReportOptions setMaxCacheSize(int cacheSize) {
        this.maxCacheSize = cacheSize;
        return this;
    }

    /**
     * Upload only on wifi network.
     *
     * @param boolValue Set true to enable it
     */
    public ReportOptions setUploadOnWifi(boolean boolValue) {
        this.uploadOnWifi = boolValue;
        return this;
    }

    /** Get the max cache size. */
    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    /** Whether limit to wifi network */
    public boolean isUploadOnWifi() {
        return uploadOnWifi;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Integer> getEvents() {
        return events;
    }
}
