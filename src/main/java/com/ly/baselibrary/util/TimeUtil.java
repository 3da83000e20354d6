/*
 * Turns a timestamp into a short relative label in Chinese. It returns the first bucket that
 * matches, checked from "just now" down to a full date.
 */
package com.ly.baselibrary.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

    /**
     * 相对当前时间的动态格式：刚刚、x分钟前、x小时前（当天）、昨天 HH:mm、MM-dd HH:mm（当年）、yyyy-MM-dd HH:mm
     */
    public static String dynamicTimeFormat(long timeMillis) {
        // diff is negative for future times, which skips the relative buckets and falls through to
        // a dated format.
        long diff = System.currentTimeMillis() - timeMillis;
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (diff >= 0 && diff < 60 * 1000) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000) {
            return diff / (60 * 1000) + "分钟前";
        }
        // On the same day and more than an hour ago, integer division truncates: 3 h 20 min ago
        // prints 3 hours.
        if (isSameDay(now, time) && diff >= 0) {
            return diff / (60 * 60 * 1000) + "小时前";
        }
        // yesterday is the current time moved back one day, and only its date is compared.
        if (isSameDay(yesterday, time)) {
            return format("昨天 HH:mm", timeMillis);
        }
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", timeMillis);
        }
        return format("yyyy-MM-dd HH:mm", timeMillis);
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, long timeMillis) {
        // Each call makes a new formatter because SimpleDateFormat is not thread-safe; Chinese
        // characters in a pattern are not format letters, so 昨天 prints as is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }
}
