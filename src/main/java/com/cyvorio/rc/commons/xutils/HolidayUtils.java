/*
 * Keeps a shared index into the holiday homework list and tells whether a time in milliseconds
 * falls on today's local date.
 */
package com.cyvorio.rc.commons.xutils;

import java.util.Calendar;

/**
 * 假期作业的日期工具
 */
public class HolidayUtils {

    /** 假期作业列表中“今天”那一项的下标，未找到时为 -1 */
    public static int cachedDayDiff = -1;

    /** 给定时间（毫秒）是否在本地时间的今天 */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(timeMillis);
        // The year must match too, because the same day-of-year comes back every year.
        return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
