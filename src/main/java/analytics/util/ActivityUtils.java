/*
 * Registers and unregisters activity lifecycle callbacks on the application object reached through
 * GlobalConfig's context, which must be set up first.
 */
package analytics.util;

import android.app.Application;

public class ActivityUtils {
    public static void registerLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        application().registerActivityLifecycleCallbacks(callbacks);
    }

    public static void unregisterLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        application().unregisterActivityLifecycleCallbacks(callbacks);
    }

    /**
     * The cast needs GlobalConfig.initialize to have run, since the context is read from it.
     */
    private static Application application() {
        return (Application) GlobalConfig.getContext().getApplicationContext();
    }
}
