/*
 * Static helpers that turn epoch times and durations into Chinese display strings. formatFullDate
 * and getWeekdayName take seconds, while formatRelativeDate takes milliseconds. Each duration
 * formatter does its own integer division of a second or millisecond count, and the split helpers
 * return the parts as lists for callers to format. Calendar fields are compared in the default
 * time zone, and several patterns are fixed to the default locale.
 */
package com.cyvorio.rc.commons.xutils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

    public static int defaultLimit = 10;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one; Sunday is 1 in Calendar, so it maps to index 0.
     */
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd日", Locale.getDefault());
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private static SimpleDateFormat shortMonthDayFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private static SimpleDateFormat dottedDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private static SimpleDateFormat dayStartFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH:00", Locale.getDefault());

    public static String formatFullDate(long seconds) {
        // The argument is seconds, so it is scaled to milliseconds before formatting.
        Date date = new Date(seconds * 1000L);
        return yearMonthDayFormat.format(date);
    }

    public static String formatRelativeDate(long timeInMillis, long currentTimeInMillis) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date(currentTimeInMillis));
        Date date = new Date(timeInMillis);
        Calendar pastCalendar = Calendar.getInstance();
        pastCalendar.setTime(date);

        StringBuffer buffer = new StringBuffer();
        // Checks run in order: today, yesterday, same year (MM月dd日), otherwise the full date. A
        // currentTimeInMillis of 0 or less skips every relative check and always gives the full
        // date. The today and yesterday words carry a trailing space and no time of day.
        if (currentTimeInMillis > 0 && isSameDay(currentCalendar, pastCalendar)) {
            buffer.append("今天").append(" ");
        } else if (currentTimeInMillis > 0 && isYesterday(currentCalendar, pastCalendar)) {
            buffer.append("昨天").append(" ");
        } else if (currentTimeInMillis > 0 && isSameYear(currentCalendar, pastCalendar)) {
            buffer.append(monthDayFormat.format(date));
        } else {
            buffer.append(yearMonthDayFormat.format(date));
        }

        return buffer.toString();
    }

    public static String getWeekdayName(long timeInMillis) {
        // The parameter is treated as seconds and multiplied by 1000, as in formatFullDate.
        Date date = new Date(timeInMillis * 1000L);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        try {
            return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (Exception ignored) {
        }
        return null;
    }

    public static boolean isYesterday(Calendar currentCalendar, Calendar pastCalendar) {
        Calendar matchCalendar = Calendar.getInstance();
        matchCalendar.setTime(currentCalendar.getTime());
        // Calendar.add rolls over months and years, so a current date of Jan 1 matches Dec 31 of
        // the previous year.
        matchCalendar.add(Calendar.DAY_OF_MONTH, -1);

        return matchCalendar.get(Calendar.DAY_OF_MONTH) == pastCalendar.get(Calendar.DAY_OF_MONTH) &&
                matchCalendar.get(Calendar.MONTH) == pastCalendar.get(Calendar.MONTH) &&
                matchCalendar.get(Calendar.YEAR) == pastCalendar.get(Calendar.YEAR);
    }

    public static boolean isSameDay(Calendar currentCalendar, Calendar pastCalendar) {
        return currentCalendar.get(Calendar.DAY_OF_MONTH) == pastCalendar.get(Calendar.DAY_OF_MONTH) &&
                currentCalendar.get(Calendar.MONTH) == pastCalendar.get(Calendar.MONTH) &&
                currentCalendar.get(Calendar.YEAR) == pastCalendar.get(Calendar.YEAR);
    }

    public static boolean isSameYear(Calendar currentCalendar, Calendar pastCalendar) {
        return currentCalendar.get(Calendar.YEAR) == pastCalendar.get(Calendar.YEAR);
    }

    public static String formatMillisClock(int millis) {
        if (millis <= 0) {
            return "00'00\"00";
        }
        // Example: 65432 ms gives 432 ms left, 65 s, then 1 min and 5 s, so "01'05\"43" (432/10 =
        // 43 hundredths). Minutes are not capped, so 100 minutes prints as "100".
        int msecsLeft = millis % 1000;
        int secs = millis / 1000;
        int mins = secs / 60;
        secs -= mins * 60;
        return padTwoDigits(mins) + "'" + padTwoDigits(secs) + "\"" + padTwoDigits(msecsLeft / 10);
    }

    public static String formatMinutesSeconds(int secs) {
        if (secs <= 0) {
            return "00:00";
        }
        // Example: 125 gives 2 min and 5 s, so "02:05".
        int mins = secs / 60;
        secs = secs % 60;
        return padTwoDigits(mins) + ":" + padTwoDigits(secs);
    }

    public static String formatHourMinute(int secs) {
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, so "1小时2分钟". Values are unpadded
        // and seconds are dropped.
        List<Integer> hms = splitHoursMinutesSeconds(secs);
        return hms.get(0) + "小时" + hms.get(1) + "分钟";
    }

    public static String formatHms(int secs) {
        if (secs <= 0) {
            return "00:00:00";
        }
        String retFormatStr = "";
        int minutes = secs / 60;

        // Under an hour, the hour field is a literal 00; for example, 125 gives "00:02:05".
        if (minutes < 60) {
            int second = secs % 60;
            retFormatStr = padTwoDigits(0) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(second);
        } else {
            int hours = minutes / 60;
            // At 100 hours or more (360000 s and up), the output is capped at "99:59:59".
            if (hours > 99) {
                return "99:59:59";
            } else {
                int mint = minutes % 60;
                // Example: 3725 gives 62 minutes, so 1 hour, 2 minutes and 3725 − 3600 − 120 = 5
                // seconds, giving "01:02:05".
                int second = secs - hours * 3600 - mint * 60;
                retFormatStr = padTwoDigits(hours) + ":" + padTwoDigits(mint) + ":" + padTwoDigits(second);
            }
        }
        return retFormatStr;
    }

    public static String padTwoDigits(int n) {
        // Only 0 to 9 get a leading zero. Negatives such as -5 and values of 10 or more are
        // returned unpadded.
        if (n >= 0 && n < 10) {
            return "0" + Integer.toString(n);
        } else {
            return "" + n;
        }
    }

    public static List<Integer> splitDaysHoursMinutesSeconds(int secs) {
        List<Integer> list = new ArrayList<>();
        // Example: 90061 gives 1 day (86400 s), leaving 3661 s, which is 1 hour, 1 minute and 1
        // second: [1, 1, 1, 1].
        int days = secs / (60 * 60 * 24);
        int hours = secs % (60 * 60 * 24) / 3600;
        int minutes = (secs - days * (60 * 60 * 24) - hours * 3600) / 60;

        int second = secs - (days * (60 * 60 * 24) + hours * 3600 + minutes * 60);
        list.add(days);
        list.add(hours);
        list.add(minutes);
        list.add(second);
        return list;
    }

    public static String formatDurationUnits(int secs, int unitCount) {
        String[] timeUnit = new String[]{"天", "小时", "分钟", "秒"};
        List<Integer> list = splitDaysHoursMinutesSeconds(secs);
        String retFormatStr = "";
        int limitCount = 0;
        for (int i = 0; i < list.size(); i++) {
            // Zero units are skipped without counting toward the limit. Example: 90061 with
            // unitCount 2 gives "1天1小时", while 0 seconds gives an empty string.
            if (list.get(i) == 0) {
                continue;
            }
            retFormatStr += list.get(i) + timeUnit[i];
            limitCount++;
            // The check runs after a unit is added, so a unitCount of 1 or less returns just the
            // first non-zero unit.
            if (limitCount > unitCount - 1) {
                return retFormatStr;
            }
        }
        return retFormatStr;
    }

    public static List<Integer> splitHoursMinutesSeconds(int secs) {
        List<Integer> list = new ArrayList<>();
        // Hours are not folded into days. Example: 3725 gives [1, 2, 5].
        int hours = secs / 3600;
        int minutes = (secs - hours * 3600) / 60;
        int second = secs - (hours * 3600 + minutes * 60);
        list.add(hours);
        list.add(minutes);
        list.add(second);
        return list;
    }
}
