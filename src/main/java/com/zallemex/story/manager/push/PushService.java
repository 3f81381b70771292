package com.zallemex.story.manager.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * GeTui's user push service, which PushInitializer hands to PushManager.initialize: the service the
 * SDK keeps its connection in. The messages themselves reach GTPushIntentService.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
