/*
 * Formats timestamps and durations as display strings, many with Chinese labels, and compares
 * calendar days. formatRelativeDate measures against a base time and picks today, tomorrow,
 * yesterday or a month-day form. formatTimestamp measures against the current clock and picks
 * today, same year or an earlier year. Both accept seconds or milliseconds and normalize them
 * before building Date objects. The formatters are shared static instances built with the default
 * locale. Weekday names come from a seven-entry table indexed by Calendar.DAY_OF_WEEK.
 */
package com.cyvorio.fs.xutils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述 关于时间格式等相关的工具类
 */
public class FSDateUtils {

    /**
     * Index 0 is Sunday to match Calendar.DAY_OF_WEEK, which runs from 1 (SUNDAY) to 7 (SATURDAY);
     * callers subtract 1.
     */
    private static final String[] WEEKDAY_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());

    private static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy年MM月", Locale.getDefault());

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    private static SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    private static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat monthDayStartFormat = new SimpleDateFormat("MM-dd 00:00:00", Locale.getDefault());

    /**
     * A new formatter is built on each call, so any SimpleDateFormat pattern works; an invalid
     * pattern throws IllegalArgumentException.
     */
    public final static String formatDate(long millis, String pattern) {
        return (new SimpleDateFormat(pattern, Locale.getDefault())).format(new Date(millis));
    }

    public static boolean isToday(Calendar calendar) {
        return isSameDay(Calendar.getInstance(Locale.CHINESE), calendar);
    }

    /**
     * 用于格式化日期,返回日期的中文表示形式，如：星期日
     *
     * @return 指定格式的日期字符串.
     */
    public final static String getWeekday(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        StringBuffer buffer = new StringBuffer();
        // DAY_OF_WEEK runs from 1 to 7, so weekday - 1 always falls inside the table; a Wednesday
        // gives 4, which is index 3.
        int weekday = cal.get(Calendar.DAY_OF_WEEK);
        buffer.append(WEEKDAY_NAMES[weekday - 1]);
        return buffer.toString();
    }

    public static String formatRelativeDate(long time, long base, boolean showWeek) {
        // A value at or above 10^12 is taken as milliseconds and cut to seconds, so 1500000000000
        // becomes 1500000000, while a 10-digit seconds value is kept as is.
        if (time >= 1000000000000l) {
            time /= 1000;
        }
        if (base >= 1000000000000l) {
            base /= 1000;
        }
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(base * 1000));
        Date date = new Date(time * 1000);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        StringBuffer buffer = new StringBuffer();
        // A base of zero or less skips all three relative labels, so the result always falls
        // through to the month-day form.
        if (base > 0 && isSameDay(now, then)) {
            buffer.append("今天 ");
            buffer.append(timeFormat.format(date));
        } else if (base > 0 && isTomorrow(now, then)) {
            buffer.append("明天 ");
            buffer.append(timeFormat.format(date));
        } else if (base > 0 && isYesterday(now, then)) {
            buffer.append("昨天 ");
            buffer.append(timeFormat.format(date));
        } else {
            buffer.append(monthDayFormat.format(date));
            buffer.append(" ");
            // 显示星期几
            if (showWeek) {
                try {
                    buffer.append(WEEKDAY_NAMES[then.get(Calendar.DAY_OF_WEEK) - 1]);
                } catch (Exception e) {
                }
                buffer.append(" ");
            }

            buffer.append(timeFormat.format(date));
        }
        return buffer.toString();
    }

    public static String formatTimestamp(long timeStamp) {
        // 兼容到秒的timestamp
        if (("" + timeStamp).length() == 10) {
            timeStamp = timeStamp * 1000;
        }

        // 比较时间的年月日情况
        long currentTime = System.currentTimeMillis();
        Calendar current = Calendar.getInstance();
        Date currentDate = new Date(currentTime);
        current.setTime(currentDate);

        Calendar then = Calendar.getInstance();
        Date threnDate = new Date(timeStamp);
        then.setTime(threnDate);

        // Same year, month and day gives the today label with the time. Any other date in the same
        // year gives month, day and time. A different year gives the full date with no time.
        if (current.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            if (current.get(Calendar.MONTH) == then.get(Calendar.MONTH)) {
                if (current.get(Calendar.DATE) == then.get(Calendar.DATE)) {
                    return formatDate(timeStamp, "今天HH:mm");
                }
                return formatDate(timeStamp, "MM月dd日 HH:mm");
            }
            return formatDate(timeStamp, "MM月dd日 HH:mm");
        } else {
            return formatDate(timeStamp, "yyyy年MM月dd日");
        }
    }

    private static boolean isYesterday(Calendar now, Calendar then) {
        Calendar yd = Calendar.getInstance();
        yd.setTime(now.getTime());
        // Adding -1 to DAY_OF_MONTH rolls the month and year back as needed, so March 1 compares
        // against the last day of February.
        yd.add(Calendar.DAY_OF_MONTH, -1);

        return (yd.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH))
                && (yd.get(Calendar.MONTH) == then.get(Calendar.MONTH))
                && (yd.get(Calendar.YEAR) == then.get(Calendar.YEAR));
    }


    /**
     * Compares only the day, month and year fields, so the time of day is ignored.
     */
    public static boolean isSameDay(Calendar now, Calendar then) {
        return (now.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH))
                && (now.get(Calendar.MONTH) == then.get(Calendar.MONTH))
                && (now.get(Calendar.YEAR) == then.get(Calendar.YEAR));
    }

    private static boolean isTomorrow(Calendar now, Calendar then) {
        Calendar tm = Calendar.getInstance();
        tm.setTime(now.getTime());
        tm.add(Calendar.DAY_OF_MONTH, 1);

        return (tm.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH))
                && (tm.get(Calendar.MONTH) == then.get(Calendar.MONTH))
                && (tm.get(Calendar.YEAR) == then.get(Calendar.YEAR));
    }

    /**
     * Truncates to whole seconds and prints minutes and seconds with at least two digits each. For
     * example, 125.7 gives 02:05, and 3725 gives 62:05 because hours are not split out.
     */
    public static String formatDuration(double duration) {
        DecimalFormat format = new DecimalFormat("00");
        int ime = (int) duration;
        String timeString = "";
        timeString += format.format(ime / 60);
        timeString += ":";
        timeString += format.format(ime % 60);
        return timeString;
    }

    /**
     * 发布时间不晚于现在即为立即发布
     */
    public static boolean isImmediate(Calendar calendar) {
        // A time equal to the current millisecond counts as immediate.
        return calendar.getTimeInMillis() <= System.currentTimeMillis();
    }
}
