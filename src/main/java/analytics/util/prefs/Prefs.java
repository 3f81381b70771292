/*
 * Each call looks up the private "analytics_prefs" file through GlobalConfig's context, which must
 * already be set; writes use apply, so memory changes at once and disk later.
 */
package analytics.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.util.GlobalConfig;

/** The analytics SDK's own preferences. */
public class Prefs {
    private static SharedPreferences preferences() {
        return GlobalConfig.getContext().getSharedPreferences("analytics_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        // A missing key returns defaultValue; DeviceIdStore passes null so that it can tell a
        // missing key apart.
        return preferences().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }
}
