/*
 * Receives callbacks from the GTIntentService push SDK and passes two of them on to PushManager2.
 * The client id is handed over to be stored and uploaded. The transmitted payload is decoded as
 * UTF-8 and dispatched. Both hand-offs move onto the main thread through RxJava before they reach
 * PushManager2. The other callbacks only log or do nothing.
 */
package com.zallemex.story.manager.push;

import android.app.NotificationManager;
import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.UnsupportedEncodingException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import util.log.Logger;

public class GTPushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.debug("GTPushIntentService onReceiveServicePid: " + pid);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Clears any notification posted with id 10 when the service process id arrives.
            notificationManager.cancel(10);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Logger.debug("GTPushIntentService onReceiveClientId:  ----- Client ID:" + clientId);
        // Storing the id happens on the main thread, and any error from it is swallowed by
        // ignoreClientIdError.
        Observable.just(clientId).observeOn(AndroidSchedulers.mainThread()).subscribe(id -> {
            saveGeTuiClientId(id);
        }, GTPushIntentService::ignoreClientIdError);
    }

    private static void saveGeTuiClientId(String id) {
        PushManager2.getInstance().saveGeTuiId(id);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        String rawPayload = null;
        // A null payload is dropped with no log and no dispatch.
        if (payload != null) {
            try {
                // If decoding fails, rawPayload stays null, and that null is still emitted and
                // dispatched.
                rawPayload = new String(payload, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.debug(e);
            }
            Logger.debug("GTPushIntentService onReceiveMessageData: " + rawPayload);
            // Dispatch runs on the main thread, and its failures are logged by
            // ignoreMessageError.
            Observable.just(rawPayload).observeOn(AndroidSchedulers.mainThread()).subscribe(k -> {
                dispatchGeTuiMessage(context,k);
            }, GTPushIntentService::ignoreMessageError);
        }
    }

    /**
     * Runs on the main thread, and PushManager2 routes the text to its GeTuiProcessor.
     */
    private static void dispatchGeTuiMessage(Context context, String raw) {

        PushManager2.getInstance().dispatchGeTui(context, raw);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.debug("GTPushIntentService onReceiveOnlineState: " + online);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage notification) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage notification) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        Logger.debug("GTPushIntentService onReceiveCommandResult: " + msg.toString());
    }

    private static void ignoreClientIdError(Throwable throwable) {
        // ignore
    }

    /**
     * Passing this error handler to subscribe keeps a failing dispatch from surfacing as an
     * unhandled RxJava error.
     */
    private static void ignoreMessageError(Throwable throwable) {
        Logger.debug(throwable);
    }
}
