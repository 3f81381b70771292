/*
 * Checks runtime permissions against GlobalConfig's context and stops at the first one not
 * granted; with no arguments the answer is true.
 */
package analytics.util;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    /** Whether the app holds every one of the permissions. */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(GlobalConfig.getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
