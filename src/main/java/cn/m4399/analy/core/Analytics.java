package cn.m4399.analy.core;

import android.content.Context;

/**
 * Entry point of the analytics service.
 */
public final class Analytics {

    /**
     * Builder for the analytics configuration; {@link #submit()} hands it to the analytics instance.
     *
     * @see ReportOptions
     */
    public static final class Builder {
        public final Context context;
        public ReportOptions options;
        public AppInfo appInfo;
        public KeyValuePair keyValue;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setKeyValue(KeyValuePair pair) {
            this.keyValue = pair;
            return this;
        }

        public Builder setOptions(ReportOptions options) {
            this.options = options;
            return this;
        }

        public Builder setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        /**
         * Creates and keeps an empty pair on first call, so this never returns null.
         */
        public KeyValuePair getKeyValue() {
            if (keyValue == null) {
                keyValue = new KeyValuePair();
            }
            return keyValue;
        }

        /**
         * Same lazy creation, so a builder without options falls back to the BatchConfig defaults.
         */
        public ReportOptions getOptions() {
            if (this.options == null) {
                this.options = new ReportOptions();
            }
            return options;
        }

        /**
         * Unlike the other getters, this returns null when no AppInfo was set.
         */
        public AppInfo getAppInfo() {
            return this.appInfo;
        }

        /**
         * Passes this whole builder to the internal singleton's init.
         */
        public void submit() {
            app.analytics.Analytics.getInstance().init(this);
        }
    }

    /**
     * Calls start on the internal instance, which is a separate step from Builder.submit calling
     * init.
     */
    public static void init() {
        app.analytics.Analytics.getInstance().start();
    }

    /**
     * Passes the id to the analytics instance.
     *
     * @param id the user id
     */
    public static void trackEvent(String id) {
        // The id is stored as the user id; no event is recorded here.
        app.analytics.Analytics.getInstance().setUserId(id);
    }

    /** Whether analytics service is enable. */
    public static boolean isEnabled() {
        return app.analytics.Analytics.getInstance().isInitialized();
    }

}
