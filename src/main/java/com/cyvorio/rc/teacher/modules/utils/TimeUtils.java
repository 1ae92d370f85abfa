/*
 * Formats a time given in seconds by converting it to milliseconds for DateUtils.format.
 */
package com.cyvorio.rc.teacher.modules.utils;

/**
 * 时间显示
 */
public class TimeUtils {

    /**
     * 秒时间按格式显示
     */
    public static String formatTime(long seconds, String pattern) {
        return DateUtils.format(seconds * 1000, pattern);
    }
}
