/*
 * Schedules a one-shot wake-up alarm that broadcasts the local push action to PushReceiver at
 * 20:00 GMT+8, a given number of days from today. It also records the current time as the last app
 * open, and PushReceiver later reads that time to choose a reminder.
 */
package com.zallemex.story.manager.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.m4399.framework.utils.SharedPreferencesUtils;

import java.util.Calendar;
import java.util.TimeZone;

import util.log.Logger;

public class AlarmScheduler {

    public void scheduleReminder(int delay, Context context) {
        // Every scheduled reminder resets the inactivity baseline that
        // PushReceiver.computeInactivityLevel measures from.
        SharedPreferencesUtils.putLong("last.open.app.date", System.currentTimeMillis());
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction("intent.action.local.push");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
            intent, 0);

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, computeTriggerTime(delay), sender);

        Logger.debug("推送设置成功！！设定时间：" + computeTriggerTime(delay));
    }

    private Long computeTriggerTime(int delay) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        // Setting the zone after the instant keeps the instant but makes the field sets below
        // refer to GMT+8 wall-clock time.
        rightNow.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // 推送时间为晚上20点
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.HOUR_OF_DAY, 20);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);
        // Example: delay 3 at 10:00 GMT+8 gives today's 20:00 GMT+8 plus 3 × 86,400,000 ms. With
        // delay 0 after 20:00, the result already lies in the past.
        return (rightNow.getTimeInMillis() + (long)delay * 86400000L);
    }

}
