// Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk), which no registry serves. No push
// server is reached: initialize starts the app's own service and registerPushIntentService records
// the app's GTIntentService; deliverClientId and deliverMessage hand a client id or a payload to that
// service, as the SDK does when the server sends one.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        if (userServiceClass != null) {
            try {
                context.startService(new Intent(context, userServiceClass));
            } catch (RuntimeException e) {
                android.util.Log.w("PushManager", "could not start " + userServiceClass.getName() + ": " + e);
            }
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.intentService = serviceClass;
    }

    public boolean deliverClientId(Context context, String clientId) {
        return deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    public boolean deliverMessage(Context context, byte[] payload) {
        return deliver(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    private boolean deliver(Context context, Intent intent) {
        if (intentService == null) {
            return false;
        }
        return context.startService(intent.setClass(context, intentService)) != null;
    }
}
