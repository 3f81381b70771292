/*
 * Base for callbacks that turn a prepared NotificationCompat.Builder into a Notification, carrying
 * a notification id fixed at construction.
 */
package com.m4399.framework.manager.notify;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

public abstract class BaseBuildNotifyListener {
    private int notificationId;
    public int getNotificationId(){
        return notificationId;
    }

    public BaseBuildNotifyListener(int notifyId){
        this.notificationId = notifyId;
    }

    public abstract Notification onBuild(NotificationCompat.Builder notifyBuilder);
}
