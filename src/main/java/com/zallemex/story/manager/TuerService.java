/*
 * Background service that, when created, registers TuerReceiver at runtime for screen,
 * connectivity and push-notification broadcasts and records itself in ForegroundServiceManager.
 * Each start command initializes push and asks the system to restart the service if it is killed.
 * InnerService, when started, has the stored TuerService and itself moved into the foreground.
 */
package com.zallemex.story.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import timber.log.Timber;

import com.zallemex.story.manager.push.PushInitializer;

public class TuerService extends Service {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * service.
     */
    private TuerReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.e("TuerService onCreate");
        setupReceiver();
        ForegroundServiceManager.getInstance().setService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.e("TuerService onBind");
        // The service does not support binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.e("TuerService onDestroy");
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, not only the first.
        PushInitializer.initialize();
        // START_STICKY: the system recreates the service after killing it and may call this with a
        // null intent.
        return Service.START_STICKY;
    }

    private void setupReceiver() {
        receiver = new TuerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("intent.action.push_notification");
        // Screen on/off actions reach TuerReceiver through this filter but have no branch there.
        registerReceiver(receiver, filter);
    }

    /**
     * 提升常驻前台服务优先级的服务
     */
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // If TuerService has not been created yet, getService returns null and
            // promoteToForeground does nothing.
            ForegroundServiceManager.getInstance()
                    .promoteToForeground(ForegroundServiceManager.getInstance().getService(),
                            this);
            return super.onStartCommand(intent, flags, startId);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TuerService.class);
        try {
            // Any Throwable from startService is logged instead of reaching the caller, such as
            // TuerReceiver on boot.
            context.startService(intent);
        } catch (Throwable e) {
            Timber.e(e.toString());
        }
    }
}
