// Stand-in for the JPush Android client (cn.jpush.android), which no registry serves. No push server is
// reached: deliverRegistrationId and deliverMessage broadcast a registration id or a custom message to
// the app's JPushMessageReceiver (declared in the manifest for ACTION_RECEIVE), as the SDK does when the
// server sends one.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class JPushInterface {

    public static final String ACTION_RECEIVE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    private static boolean debugMode;

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "init " + context.getPackageName() + ": no push server in this build");
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void deliverRegistrationId(Context context, String registrationId) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    public static void deliverMessage(Context context, String message) {
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(EXTRA_MESSAGE, message));
    }
}
