/*
 * Keeps a reference to the running TuerService and moves services into the foreground. TuerService
 * registers itself here in onCreate. TuerService.InnerService later calls promoteToForeground with
 * that stored service and itself.
 */
package com.zallemex.story.manager;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

public class ForegroundServiceManager {
    private static ForegroundServiceManager instance = null;
    /**
     * Set by TuerService.onCreate; null until then.
     */
    private TuerService service;

    private ForegroundServiceManager() {
    }

    public static ForegroundServiceManager getInstance() {
        if (instance == null) {
            synchronized (ForegroundServiceManager.class) {
                instance = new ForegroundServiceManager();
            }
        }
        return instance;
    }

    public void setService(TuerService service) {
        this.service = service;
    }

    public TuerService getService() {
        return service;
    }

    @SuppressWarnings("deprecation")
    public void promoteToForeground(Service service, Service innerService) {
        // The stored service is null when InnerService starts before TuerService was created;
        // nothing happens then.
        if (service == null || innerService == null) {
            return;
        }
        // Below JELLY_BEAN_MR2 only the main service enters the foreground. From that level on,
        // the inner service also enters the foreground with the same id 1 and an empty
        // Notification, then stops itself right away.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            service.startForeground(1, new Notification());
        } else {
            service.startForeground(1, new Notification());
            innerService.startForeground(1, new Notification());
            innerService.stopSelf();
        }
    }
}
