/*
 * Posts a system notification for a PushMessage. The lazily created singleton fetches the
 * NotificationManager in its constructor and, on Android 8.0 and later, creates a channel whose id
 * is the package name. show posts under that same id, so both places must keep using it. Tapping
 * the notification fires a broadcast that carries the message as JSON.
 */
package com.zallemex.story.manager.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.m4399.framework.BaseApplication;
import com.zallemex.story.R;

public class PushNotifier {
    private static PushNotifier instance;
    private NotificationManager notificationManager;

    public static PushNotifier getInstance() {
        // Locking on the class means only one instance is created, even when threads call this at
        // the same time.
        synchronized (PushNotifier.class) {
            if (instance == null) {
                instance = new PushNotifier();
            }
        }
        return instance;
    }

    private PushNotifier() {
        notificationManager = (NotificationManager) BaseApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        //兼容8.0以上版本通知
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = BaseApplication.getApplication().getPackageName();
            String channelName = "新消息通知";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void show(int notification_id, PushMessage message) {
        Intent intent = buildIntent(message);
        // notification_id doubles as the request code, so each id keeps its own pending broadcast.
        // FLAG_UPDATE_CURRENT replaces the JSON extra when an id is reused.
        PendingIntent contentIntent = PendingIntent.getBroadcast(BaseApplication.getApplication(), notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = BaseApplication.getApplication().getPackageName();
        Notification notification = new NotificationCompat.Builder(BaseApplication.getApplication(), channelId)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.mtd_png_notificatio_small_icon : R.mipmap.ic_launcher_notification_large)
                .setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), R.mipmap.ic_launcher_notification_large))
                .setAutoCancel(true).setContentIntent(contentIntent).build();

        // Posting with an id that is already showing replaces that notification instead of adding
        // a new one.
        notificationManager.notify(notification_id, notification);
    }

    private Intent buildIntent(PushMessage message) {
        // The extra holds toJson output, which a receiver can turn back into a message with
        // PushMessage.parse.
        Intent intent = new Intent("intent.action.push_notification");
        intent.putExtra("intent.extra.push.notification", message.toJson());
        return intent;
    }
}
