package com.ly.baselibrary.entity;

import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time with chained setters. The "Static" formats pad every field to a fixed width
 * (2023-05-01), the others do not (2023-5-1).
 */
public class NetTime {
    private final Calendar calendar = Calendar.getInstance();

    public NetTime() {
    }

    public NetTime(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public NetTime setDate(int day) {
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return this;
    }

    public NetTime setHour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return this;
    }

    public NetTime setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        return this;
    }

    public NetTime setSecond(int second) {
        calendar.set(Calendar.SECOND, second);
        return this;
    }

    public NetTime setHMS(int hour, int minute, int second) {
        return setHour(hour).setMinute(minute).setSecond(second);
    }

    public NetTime addDate(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public Calendar toCalendar() {
        return (Calendar) calendar.clone();
    }

    public long toTimeMillis() {
        return calendar.getTimeInMillis();
    }

    /**
     * A new NetTime on the first day of this month, same time of day.
     */
    public NetTime getMonthOfFirstDay() {
        return new NetTime(toTimeMillis()).setDate(1);
    }

    /**
     * A new NetTime on the last day of this month, same time of day.
     */
    public NetTime getMonthOfLastDay() {
        return new NetTime(toTimeMillis()).setDate(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private int get(int field) {
        return calendar.get(field);
    }

    /**
     * yyyy-MM-dd HH:mm:ss, with p between the date parts.
     */
    public String formatStatic(String p) {
        return formatStaticDate(p) + String.format(Locale.US, " %02d:%02d:%02d",
                get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), get(Calendar.SECOND));
    }

    /**
     * yyyy-MM-dd HH:mm:ss.
     */
    public String formatStaticTime() {
        return formatStatic("-");
    }

    /**
     * yyyy-MM-dd, with p between the parts.
     */
    public String formatStaticDate(String p) {
        return String.format(Locale.US, "%04d%s%02d%s%02d",
                get(Calendar.YEAR), p, get(Calendar.MONTH) + 1, p, get(Calendar.DAY_OF_MONTH));
    }

    /**
     * yyyy-M-d, with p between the parts.
     */
    public String formatDate(String p) {
        return get(Calendar.YEAR) + p + (get(Calendar.MONTH) + 1) + p + get(Calendar.DAY_OF_MONTH);
    }

    /**
     * yyyy-M, with p between the parts.
     */
    public String formatYMDate(String p) {
        return get(Calendar.YEAR) + p + (get(Calendar.MONTH) + 1);
    }
}
