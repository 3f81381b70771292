/*
 * Turns a throwable into its full stack trace text through android.util.Log.
 */
package analytics.util;

import android.util.Log;

public class ThrowableUtils {
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
