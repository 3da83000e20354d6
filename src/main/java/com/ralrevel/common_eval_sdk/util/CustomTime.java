package com.ralrevel.common_eval_sdk.util;

import com.ly.baselibrary.entity.NetTime;

import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time (now, or the given milliseconds) in the SDK's display forms.
 */
public class CustomTime extends NetTime {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public CustomTime() {
    }

    public CustomTime(long millis) {
        super(millis);
    }

    /**
     * For example "03月05日".
     */
    public String formatStaticMD_CN() {
        Calendar c = toCalendar();
        return String.format(Locale.US, "%02d月%02d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public String getWeekString() {
        return WEEK[toCalendar().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Year and month, for example "2020-03" with "-".
     */
    public String formatStaticMonth(String p) {
        Calendar c = toCalendar();
        return String.format(Locale.US, "%04d%s%02d", c.get(Calendar.YEAR), p, c.get(Calendar.MONTH) + 1);
    }
}
