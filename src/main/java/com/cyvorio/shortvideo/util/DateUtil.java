/*
 * Formats milliseconds as zero-padded minutes and seconds, dropping leftover milliseconds; minutes
 * are not capped, so 3,600,000 gives 60:00.
 */
package com.cyvorio.shortvideo.util;

import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒数格式化为 分:秒，例如 65000 为 01:05
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
