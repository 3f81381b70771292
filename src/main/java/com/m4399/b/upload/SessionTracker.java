/*
 * Records the end of a foreground session in shared preferences when the app pauses, pairing with
 * a start_ts value written elsewhere.
 */
package com.m4399.b.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.m4399.analytics.upload.ConfigPrefs;
import com.m4399.analytics.upload.Logger;

public class SessionTracker {
    static boolean sessionActive;

    public void recordPause(Context context) {
        SharedPreferences sp = ConfigPrefs.getGeneralConfig(context);
        if (sp == null)
            return;

        // A start_ts of 0 means no matching start was recorded. Resetting it to 0 below makes a
        // second pause without a new start log this error instead of overwriting the end times.
        long startTS = sp.getLong("start_ts", 0);
        if (startTS == 0) {
            Logger.error("onPause called before onResume");
            return;
        }

        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("start_ts", 0);
        editor.putLong("end_ts", now);
        editor.putLong("session_end_ts", now);
        editor.apply();
    }
}
