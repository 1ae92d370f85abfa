/*
 * Formats a time given in seconds as a date-time string, using one shared formatter.
 */
package com.cyvorio.chmodule.utils;

import com.cyvorio.rc.commons.xutils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChDateUtil extends DateUtil {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

    public static String formatTimestamp(Long time) {
        // Seconds become milliseconds: 90 becomes 90000. A null time fails when it is unboxed.
        long sec = time * 1000;
        Date date = new Date(sec);
        return dateFormat.format(date);
    }
}
