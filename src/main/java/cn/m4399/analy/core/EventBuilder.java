package cn.m4399.analy.core;

import android.text.TextUtils;

/**
 * A builder to build an event.
 */
public final class EventBuilder {
    public app.event.EventBuilder event;

    public EventBuilder(String scene) {
        event = new app.event.EventBuilder(scene);
    }

    public static EventBuilder create(String scene) {
        return new EventBuilder(scene);
    }

    /**
     * Put extra information for the event.
     *
     * @param extra the extra custom information,
     * @see #put(String, Number)
     * @see #put(String, boolean)
     */
    public EventBuilder put(String key, String extra) {
        // A null or empty key, or a null value, drops the entry silently; this is still returned.
        if (!TextUtils.isEmpty(key) && extra != null) {
            event.putString(key, extra);
        }
        return this;
    }

    /**
     * @see #put(String, String)
     */
    public EventBuilder put(String key, Number extra) {
        // Only the key is checked here; extra is passed on as given.
        if (key != null && !key.isEmpty()) {
            event.putNumber(key, extra);
        }
        return this;
    }

    /**
     * @see #put(String, String)
     */
    public EventBuilder put(String key, boolean extra) {
        if (key != null && !key.isEmpty()) {
            event.putBoolean(key, extra);
        }
        return this;
    }

    /** Stamp the event and hand it to the analytics instance. */
    public void send() {
        // Stamped on every call, so calling send twice stamps and tracks the same event twice.
        event.stamp();

        app.analytics.Analytics.getInstance().track(event);
    }
}
