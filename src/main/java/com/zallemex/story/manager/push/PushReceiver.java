/*
 * Shows a re-engagement notification when the local push alarm set by AlarmScheduler fires. It
 * measures the time since last.open.app.date and picks a text and a target screen by inactivity
 * level. It then schedules the next alarm, which also resets that timestamp, and posts a
 * notification whose channel id matches its fixed id. Levels other than 3, 10 and 15 post nothing
 * and schedule nothing, so the chain stops there.
 */
package com.zallemex.story.manager.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.zallemex.story.R;
import com.zallemex.story.home.controllers.ListenStoryCategoryActivity;
import com.zallemex.story.home.controllers.StoryBookListActivity;

import util.log.Logger;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent ==null) {
            return;
        }

        Intent clickIntent = null;
        String text = "";

        if ("intent.action.local.push".equals(intent.getAction())) {
            // Each handled level overwrites this time-based id with 8 or 9, so a later reminder
            // replaces the earlier one instead of stacking.
            int notifyId = DateUtils.generateIdByTime();
            int level = computeInactivityLevel();
            switch (level) {
                // Because scheduleReminder stores the current time, an alarm that fires on time 10
                // days later measures just under 10 days and gives level 10. Level 10 schedules 15
                // days, which gives level 15, and level 15 repeats every 15 days.
                case 3:
                {
                    text = "应用上架了新的儿歌、故事哦，快和宝宝一起收听吧。";
                    clickIntent = new Intent(context, ListenStoryCategoryActivity.class);
                    AlarmScheduler scheduler = new AlarmScheduler();
                    scheduler.scheduleReminder(10, context);
                    notifyId = 8;
                }
                break;
                case 10:
                {
                    text = "应用上架了新的绘本故事哦，快和宝宝一起看吧。";
                    clickIntent = new Intent(context, StoryBookListActivity.class);
                    AlarmScheduler scheduler = new AlarmScheduler();
                    scheduler.scheduleReminder(15, context);
                    notifyId = 9;
                }
                break;
                case 15:
                {
                    text = "应用上架了新的儿歌、故事哦，快和宝宝一起收听吧。";
                    clickIntent = new Intent(context, ListenStoryCategoryActivity.class);
                    AlarmScheduler scheduler = new AlarmScheduler();
                    scheduler.scheduleReminder(15, context);
                    notifyId = 8;
                }
                break;
            }

            // Levels 0 and 2 end here, with no notification.
            if (clickIntent == null) {
                return;
            }
            // FLAG_UPDATE_CURRENT with request code 0 updates an existing matching PendingIntent's
            // extras instead of creating another.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            // Android 8.0 之上需要提供 Channel
            if (Build.VERSION.SDK_INT >= 26) {
                // Creating a channel whose id already exists does not reset the user's settings
                // for that channel.
                manager.createNotificationChannel(new NotificationChannel(String.valueOf(notifyId),
                        "notification", NotificationManager.IMPORTANCE_DEFAULT));
            }

            manager.notify(notifyId, new NotificationCompat.Builder(context, String.valueOf(notifyId)).setContentTitle("兔耳故事").setContentText(text).setWhen(
                    System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(contentIntent).build());
        }
    }

    /**
     * Buckets the time since the last open: over 14 days gives 15, over 9 gives 10, over 2 gives
     * 3, over 1 gives 2, and anything else gives 0. A missing preference reads as 0, so sub equals
     * the current epoch time and gives 15. Example: 3.5 days gives 3. A clock set backwards gives
     * a negative sub and 0.
     */
    public int computeInactivityLevel() {
        long last = SharedPreferencesUtils.getLong("last.open.app.date", 0L);
        long now = System.currentTimeMillis();
        long day = 1000 * 60 * 60 * 24;
        long sub = now - last;
        Logger.debug("getPushDate: last:" + last + " now:" + now + " sub:"+sub+" day:"+day);
        if (sub > 14 * day) {
            return 15;
        } else if (sub > 9 * day) {
            return 10;
        } else if (sub > 2 * day) {
            return 3;
        } else if (sub > day) {
            return 2;
        } else if (sub > day) {
            return 1;
        }

        return 0;
    }

}
