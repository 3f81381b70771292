package analytics.util;

import android.content.Context;

import app.event.DeviceInfo;

/**
 * Settings of the analytics SDK for the whole process, and the device info: the device and user
 * facts that go with each batch of events.
 */
public class GlobalConfig {
    private static volatile GlobalConfig instance;

    private final Context context;
    private final String channel;
    private final String endpoint;
    private final String appKey;
    private volatile boolean enabled;
    private DeviceInfo deviceInfo;

    /** The secret (the analytics app key) and the debug flag are kept by the builder only. */
    private GlobalConfig(Builder builder) {
        context = builder.context;
        channel = builder.channel;
        endpoint = builder.endpoint;
        appKey = builder.appKey;
        enabled = builder.enabled;
    }

    /**
     * Replaces the settings; the device info is collected anew (its helpers read the new context).
     * The values arrive under the builder's names: the endpoint is the visitor (device) id and the
     * app key the user id, as Analytics.init hands them on.
     */
    public static synchronized void initialize(Builder builder) {
        GlobalConfig config = new GlobalConfig(builder);
        instance = config;
        DeviceInfo deviceInfo = DeviceInfo.collect(config.context);
        deviceInfo.setChannelId(config.channel);
        deviceInfo.setVisitorId(config.endpoint);
        deviceInfo.setUserId(config.appKey);
        config.deviceInfo = deviceInfo;
    }

    public static Context getContext() {
        GlobalConfig config = instance;
        return config == null ? null : config.context;
    }

    public static DeviceInfo getDeviceInfo() {
        GlobalConfig config = instance;
        return config == null ? null : config.deviceInfo;
    }

    public static void setUserId(String userId) {
        instance.deviceInfo.setUserId(userId);
    }

    public static void setEnabled(boolean enabled) {
        instance.enabled = enabled;
    }

    public static class Builder {
        private final Context context;
        private String secret;
        private String channel;
        private String endpoint;
        private String appKey;
        private boolean debug;
        private boolean enabled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }
    }
}
