/*
 * Formats timestamps given in seconds as Chinese-style date-and-time text.
 */
package com.cyvorio.enmodule.utils;

import com.cyvorio.rc.commons.xutils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EnDateUtils extends DateUtil {

    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm");

    /**
     * 秒级时间戳格式化
     */
    public static String formatTimestamp(Long time) {
        // Seconds times 1000 gives milliseconds, e.g. 60 → 60000. A null time throws
        // NullPointerException on unboxing.
        Date date = new Date(time * 1000);
        return dateTimeFormat.format(date);
    }

}
