/*
 * Formats epoch times as text in the Chinese locale and places them against the local calendar
 * day. getDatePopularDescription picks the first label that fits, from newest to oldest. It uses
 * isWithinToday for today, and for yesterday it shifts the time one day forward and asks the same
 * question. Callers that hold seconds rather than milliseconds go through converDatetime, which
 * getDateFormatYMDHM applies before formatting.
 */
package com.m4399.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    public static String format(String pattern, Date date) {
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe, so any thread may call this.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getFormateDateString(long millis) {
        return getFormateDateString(millis, "yyyy-MM-dd");
    }

    public static String getFormateDateString(long millis, String pattern) {
        return format(pattern, new Date(millis));
    }

    public static String getDateFormatYMDHM(long time) {
        return getFormateDateString(converDatetime(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * A time in seconds (below 10^10) becomes milliseconds; a time already in milliseconds is kept.
     */
    public static long converDatetime(long time) {
        // For example, 1700000000 is below the cutoff and becomes 1700000000000. A value that is
        // already in milliseconds, such as 1700000000000, is returned unchanged.
        return time < 10000000000L ? time * 1000L : time;
    }

    /**
     * 是否在今天之内（本地时区）
     */
    public static boolean isWithinToday(long millis) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long begin = start.getTimeInMillis();
        return millis >= begin && millis < begin + 24L * 3600L * 1000L;
    }

    /**
     * 通俗的时间描述：刚刚、x分钟前、今天 HH:mm、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd HH:mm
     */
    public static String getDatePopularDescription(long millis) {
        long diff = System.currentTimeMillis() - millis;
        // A negative diff (a time in the future) skips both relative labels and falls through to
        // the calendar checks.
        if (diff >= 0 && diff < 60L * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 3600L * 1000L) {
            // Integer division truncates the minutes, so a diff of 150000 ms gives "2分钟前".
            return diff / 60000L + "分钟前";
        }
        if (isWithinToday(millis)) {
            return "今天 " + getFormateDateString(millis, "HH:mm");
        }
        // If moving the time forward one day puts it inside today, the original time was
        // yesterday.
        if (isWithinToday(millis + 24L * 3600L * 1000L)) {
            return "昨天 " + getFormateDateString(millis, "HH:mm");
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return getFormateDateString(millis, "MM-dd HH:mm");
        }
        return getFormateDateString(millis, "yyyy-MM-dd HH:mm");
    }

    /**
     * 由当前时间生成的id（如通知id）
     */
    public static int generateIdByTime() {
        // The remainder keeps the result between 0 and Integer.MAX_VALUE - 1 before the cast, so
        // the id is never negative.
        return (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }
}
