/*
 * Reads this app's version from PackageManager through GlobalConfig's context; a failed lookup,
 * including a missing context, gives "" or 0.
 */
package analytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        // A package that is found but has a null versionName returns null, not "".
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            Context context = GlobalConfig.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
