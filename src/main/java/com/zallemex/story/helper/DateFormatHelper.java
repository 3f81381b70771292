/*
 * Turns millisecond timestamps into short date labels: words for days near today, month-day within
 * the current year, or year-month-day otherwise. The two relative formatters compare local day
 * numbers, which they get by shifting epoch seconds by the default zone's raw offset before
 * dividing by a day. The year-based formatter and the field getters instead read fields from a
 * Calendar that the caller supplies. Reading a field sets that Calendar's time as a side effect.
 */
package com.zallemex.story.helper;

import com.m4399.framework.utils.DateUtils;
import com.zallemex.story.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间格式帮助类
 */

public class DateFormatHelper {
    /**
     * Read once when the class loads, so a later change of the default time zone does not reach
     * these formatters.
     */
    public final static int rawOffset = TimeZone.getDefault().getRawOffset();

    public static String formatRelativeDate(long millis) {
        Date day = new Date(millis);
        Date today = new Date(System.currentTimeMillis());
        long offset = rawOffset / 1000;
        long daySec = millis / 1000 + offset, todaySec = System.currentTimeMillis() / 1000 + offset;
        // Integer division by 86400 gives a local day index. With an offset of 28800 s,
        // 1,700,000,000,000 ms becomes (1,700,000,000 + 28,800) / 86400 = 19676, and if today's
        // index is 19677 the label is yesterday.
        long dayLong = daySec / 86400L, todayLong = todaySec / 86400L;

        if (dayLong == todayLong) {
//            今天
            return StringUtils2.getString(R.string.today);
        } else if (dayLong + 1 == todayLong) {
            return StringUtils2.getString(R.string.yesterday);
        } else if (dayLong + 2 == todayLong) {
            return StringUtils2.getString(R.string.the_day_before_yesterday);
        } else if (dayLong == todayLong + 1) {
            return StringUtils2.getString(R.string.tomorrow);
        } else if (dayLong == todayLong + 2) {
            return StringUtils2.getString(R.string.the_day_after_tomorrow);
        } else if (DateUtils.format("yyyy", today).equals(DateUtils.format("yyyy", day))) {
            return DateUtils.format("MM-dd", day);
        } else {
            return DateUtils.format("yyyy-MM-dd", day);
        }
    }

    public static String formatShortDate(long millis) {
        Date day = new Date(millis);
        Date today = new Date(System.currentTimeMillis());
        long offset = rawOffset / 1000;
        long daySec = millis / 1000 + offset, todaySec = System.currentTimeMillis() / 1000 + offset;
        long dayLong = daySec / 86400L, todayLong = todaySec / 86400L;

        // Only today gets a word in this format; yesterday and tomorrow fall through to the date
        // patterns below.
        if (dayLong == todayLong) {
//            今天
            return StringUtils2.getString(R.string.today1);
        } else if (DateUtils.format("yyyy", today).equals(DateUtils.format("yyyy", day))) {
            return DateUtils.format("MM-dd", day);
        } else {
            return DateUtils.format("yyyy-MM-dd", day);
        }
    }

    public static String formatDateByYear(long ts) {
        Calendar calendar = Calendar.getInstance();
        // Both calls reuse one Calendar, so the first year is read before the second call moves
        // its time to now.
        int yearFirst = getYear(calendar, ts);
        int yearSecond = getYear(calendar, System.currentTimeMillis());
        Date day = new Date(ts);
        if (yearFirst == yearSecond) {
            //同一年内的格式为 MM-dd
            return DateUtils.format("MM-dd", day);
        } else {
            //去年及去年之前的格式为 yyyy-MM-dd
            return DateUtils.format("yyyy-MM-dd", day);
        }
    }

    public static int getYear(Calendar calendar, long millsDate) {
        return getCalendarField(calendar, millsDate, Calendar.YEAR);
    }

    /**
     * Sets the calendar's time to millsDate, so a shared Calendar keeps that time after the call
     * returns.
     */
    public static int getCalendarField(Calendar calendar, long millsDate, int field) {
        if (calendar == null) {
            throw new IllegalArgumentException("Calendar can't be null");
        }
        calendar.setTimeInMillis(millsDate);
        return calendar.get(field);
    }
}
