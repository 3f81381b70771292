/*
 * Singleton facade that configures the analytics core and routes calls to one event batcher and
 * one session tracker. init merges the new builder into any earlier config and validates it. It
 * then sets up GlobalConfig, creates the batcher and tracker when they are missing, and
 * re-registers the tracker for activity lifecycle callbacks. Every other public call runs
 * ensureInitialized first, so calling anything before init, or after destroy, throws
 * ModelException. destroy drops the batcher and tracker but keeps config, so a later init merges
 * with the earlier settings.
 */
package app.analytics;

import analytics.batch.EventBatcher;
import analytics.util.ActivityUtils;
import analytics.util.GlobalConfig;
import app.event.EventBuilder;
import app.session.SessionTracker;
import cn.m4399.analy.core.Analytics.Builder;
import cn.m4399.analy.model.error.ModelException;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * 分析器，分析器的外观类
 */

public final class Analytics {
    /**
     * Null until init and again after destroy; isInitialized depends on it being set.
     */
    public EventBatcher sender;
    public Builder config;
    /**
     * Event id list read from the options on each init and returned by getIds.
     */
    public List<Integer> ids;
    public SessionTracker sessionTracker;

    public static Analytics getInstance() {
        return InstanceHolder.get();
    }

    /**
     * 分析器初始化
     *
     * @param builder 配置项信息
     */
    public void init(Builder builder) {
        // On a repeat call the earlier config is the base; ConfigHelper.merge decides which fields
        // the new builder overrides.
        config = ConfigHelper.merge(config, builder);
        ConfigHelper.validate(config);
        // The context comes from the new builder, not the merged config, for both GlobalConfig and
        // the Activity check below.
        final Context context = builder.getContext();
        GlobalConfig.initialize(new GlobalConfig.Builder(context.getApplicationContext())
                .setSecret(config.getKeyValue().getValue())
                .setEnabled(true)
                .setDebug(config.getOptions().isDebugMode())
                .setChannel(config.getKeyValue().getKey())
                .setEndpoint(config.getAppInfo().getPackageName())
                .setAppKey(config.getAppInfo().getVersionName()));
        // New instances are built only when isInitialized is false; a repeat init reuses the
        // existing ones and just reapplies the settings below.
        if (!isInitialized()) {
            sender = new EventBatcher();
            sender.scheduleFlush();
            sessionTracker = new SessionTracker();
        }
        ids = config.getOptions().getEvents();
        sender.setBatchSize(config.getOptions().getMaxCacheSize());
        // The session timeout from the options is used as the batcher's flush interval.
        sender.setFlushInterval(config.getOptions().getSessionTimeout());
        // Dropping pending handler tasks and unregistering before registering keeps the tracker
        // registered once, even when init runs several times.
        sessionTracker.clearActivity();
        ActivityUtils.unregisterLifecycleCallbacks(sessionTracker);
        ActivityUtils.registerLifecycleCallbacks(sessionTracker);
        // An Activity passed as context may already be resumed before the tracker was registered,
        // so its resume is replayed after a short delay if no callback arrives first.
        if (context instanceof Activity) {
            sessionTracker.scheduleResume((Activity) context);
        }
    }

    /**
     * 开始分析：重新开始定时发送
     */
    public void start() {
        ensureInitialized();
        sender.scheduleFlush();
    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public void setUserId(String userId) {
        ensureInitialized();
        GlobalConfig.setUserId(userId);
    }

    /**
     * 分析器结束分析
     */
    public void destroy() {
        // Because of this check, calling destroy a second time without a new init throws.
        ensureInitialized();
        // Reads the field into a local before clearing it, so the batcher is cancelled and emptied
        // even though the field is nulled right after.
        EventBatcher sender = this.sender;
        if (sender != null) {
            sender.cancelAndClear();
        }
        this.sender = null;
        ActivityUtils.unregisterLifecycleCallbacks(sessionTracker);
        sessionTracker = null;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public boolean isInitialized() {
        return GlobalConfig.getContext() != null
                && GlobalConfig.getDeviceInfo() != null
                && sender != null
                && sessionTracker != null;
    }

    /**
     * The instance is ready only when the global context and device info are set and init has
     * created the batcher and tracker.
     */
    public final void ensureInitialized() {
        if (!isInitialized()) {
            throw new ModelException("you should use MobileAnalytics.Initializer to init firstly!");
        }
    }

    /**
     * 发送一个事件
     *
     * @param builder 事件
     */
    public void track(EventBuilder builder) {
        ensureInitialized();
        sender.track(builder);
    }

    public void trackPage(String pageName) {
        ensureInitialized();
        // Re-enables GlobalConfig before sending; the debug dialog calls this with the session id
        // from its launch URI.
        GlobalConfig.setEnabled(true);
        sender.sendEvent(pageName);
    }

    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, on the first getInstance call; JVM class
         * initialization ensures one instance even with concurrent first calls.
         */
        public static final Analytics INSTANCE = new Analytics();

        public static Analytics get() {
            return INSTANCE;
        }
    }
}
