package com.zallemex.story.message.notification;

import android.os.Bundle;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.SharedPreferencesUtils;

/**
 * Red dots of the message box (the messages row in my center) and of the my-center tab. The server's
 * unread count is kept; a rise in it lights both dots again until each is marked read. Every change
 * is posted on "tag.unread.num.changed".
 */
public class MessageRedDotHelper {

    private static final String KEY_UNREAD = "pref.message.unread.count";
    private static final String KEY_BOX_READ = "pref.message.box.read";
    private static final String KEY_MY_CENTER_READ = "pref.message.my.center.read";

    private MessageRedDotHelper() {
    }

    /**
     * Records the unread count that the server reported.
     */
    public static void setUnreadCount(int count) {
        int old = SharedPreferencesUtils.getInt(KEY_UNREAD, 0);
        SharedPreferencesUtils.putInt(KEY_UNREAD, count);
        if (count > old) {
            SharedPreferencesUtils.putBoolean(KEY_BOX_READ, false);
            SharedPreferencesUtils.putBoolean(KEY_MY_CENTER_READ, false);
        }
        notifyChanged();
    }

    public static int getUnreadCount() {
        return SharedPreferencesUtils.getInt(KEY_UNREAD, 0);
    }

    public static boolean hasMessageBoxUpdate() {
        return getUnreadCount() > 0 && !SharedPreferencesUtils.getBoolean(KEY_BOX_READ, false);
    }

    public static void markMessageBoxRead() {
        SharedPreferencesUtils.putBoolean(KEY_BOX_READ, true);
        notifyChanged();
    }

    public static void markMyCenterRead() {
        SharedPreferencesUtils.putBoolean(KEY_MY_CENTER_READ, true);
        notifyChanged();
    }

    private static void notifyChanged() {
        RxBus.get().post("tag.unread.num.changed", new Bundle());
    }
}
