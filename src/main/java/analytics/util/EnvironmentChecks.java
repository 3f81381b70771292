/*
 * Three independent checks: a fixed list of su paths for root, build properties for an emulator,
 * and a class probe for Xposed; each reads the environment anew on every call.
 */
package analytics.util;

import android.os.Build;

import java.io.File;

/** Facts about the environment the app runs in, reported with each batch. */
public class EnvironmentChecks {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            // The first path that exists answers true, and the remaining paths are not checked.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    public static boolean isXposed() {
        try {
            // Throwable is caught, so both a missing class and a linkage error give false.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
