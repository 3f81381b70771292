package app.sdk.internal.data.config;

/** Defaults of the report options (ConfigHelper treats 30000 and 100 as "not set"). */
public class BatchConfig {
    public static final boolean DEFAULT_DEBUG_MODE = false;
    public static final int DEFAULT_SESSION_TIMEOUT = 30 * 1000;
    public static final int DEFAULT_MAX_CACHE_SIZE = 100;
    public static final boolean DEFAULT_UPLOAD_ON_WIFI = false;
}
