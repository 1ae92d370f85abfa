/*
 * Formats timestamps and durations as Chinese display text using Locale.CHINA and the default time
 * zone. Relative labels such as 今天 and 昨天 rely on daysBetween, which compares calendar days rather
 * than elapsed hours.
 */
package com.cyvorio.rc.teacher.modules.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示的格式化。参数带 "Millis" 的或注明毫秒的为毫秒，其余为秒。
 */
public class DateUtils {

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * 按给定格式格式化毫秒时间
     */
    public static String format(long timeMillis, String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads, which that class does not support.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /** 毫秒时间，yyyy-MM-dd */
    public static String formatDate(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd");
    }

    /** 毫秒时间，yyyy-MM-dd HH:mm */
    public static String formatTime(long timeMillis) {
        return format(timeMillis, "yyyy-MM-dd HH:mm");
    }

    /** 毫秒时间，MM月dd日 */
    public static String formatDay(long timeMillis) {
        return format(timeMillis, "MM月dd日");
    }

    public static String formatDateTime(Date date) {
        return format(date.getTime(), "MM月dd日 HH:mm");
    }

    /** 秒，MM月dd日 */
    public static String formatMonthDay(long seconds) {
        // Second-based methods multiply by 1000 first, so passing milliseconds here produces a
        // date far in the future.
        return format(seconds * 1000, "MM月dd日");
    }

    public static String formatMonthDayTime(long seconds) {
        return format(seconds * 1000, "MM月dd日 HH:mm");
    }

    public static String formatMonthDayClockSeconds(long seconds) {
        return format(seconds * 1000, "MM月dd日 HH:mm:ss");
    }

    /** 秒，yyyy年MM月dd日 */
    public static String formatYearMonthDay(long seconds) {
        return format(seconds * 1000, "yyyy年MM月dd日");
    }

    public static String formatDisplayDate(long seconds) {
        return format(seconds * 1000, "yyyy.MM.dd");
    }

    public static String formatShortDate(long seconds) {
        return format(seconds * 1000, "MM.dd");
    }

    public static String formatAnswerTime(long seconds) {
        return format(seconds * 1000, "yyyy-MM-dd HH:mm");
    }

    /** 秒，用作按天区分的键 yyyy-MM-dd */
    public static String getDateString(long seconds) {
        return format(seconds * 1000, "yyyy-MM-dd");
    }

    /** 毫秒时间所在日的标题：今天、昨天，或 MM月dd日 */
    public static String getDateTitle(long timeMillis) {
        // Only 0 and -1 get words; a time tomorrow or later falls back to MM月dd日.
        int days = daysBetween(timeMillis, System.currentTimeMillis());
        if (days == 0) {
            return "今天";
        } else if (days == -1) {
            return "昨天";
        }
        return format(timeMillis, "MM月dd日");
    }

    public static String getAssignTimeText(long timeMillis) {
        return getDateTitle(timeMillis) + " " + format(timeMillis, "HH:mm");
    }

    /** 毫秒时间的星期几 (一…日), 调用处在前面写"周" */
    public static String getWeekDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Sunday maps to index 0, 日.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 两个秒时间：与now同一天为"今天 HH:mm"，后一天为"明天 HH:mm"，前一天为"昨天 HH:mm"，同年为"MM月dd日 HH:mm"，否则带年份。
     */
    public static String formatRelativeTime(long seconds, long nowSeconds) {
        long timeMillis = seconds * 1000;
        // E.g. with now at 08:00 today and the time at 23:30 yesterday, daysBetween gives -1, so
        // the result is 昨天 23:30.
        int days = daysBetween(timeMillis, nowSeconds * 1000);
        String clock = format(timeMillis, "HH:mm");
        if (days == 0) {
            return "今天 " + clock;
        } else if (days == 1) {
            return "明天 " + clock;
        } else if (days == -1) {
            return "昨天 " + clock;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowSeconds * 1000);
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format(timeMillis, "MM月dd日 HH:mm");
        }
        return format(timeMillis, "yyyy年MM月dd日 HH:mm");
    }

    /** 带星期：MM月dd日 周X HH:mm */
    public static String formatDayWeekClock(long seconds, long nowSeconds) {
        long timeMillis = seconds * 1000;
        int days = daysBetween(timeMillis, nowSeconds * 1000);
        // For yesterday, today and tomorrow, the week day is left out and formatRelativeTime's
        // 昨天/今天/明天 text is used instead.
        if (days == 0 || days == 1 || days == -1) {
            return formatRelativeTime(seconds, nowSeconds);
        }
        return format(timeMillis, "MM月dd日 周") + getWeekDay(timeMillis) + format(timeMillis, " HH:mm");
    }

    /** 秒数时长：x小时x分x秒，没有的单位略去 */
    public static String formatDuration(long seconds) {
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        // E.g. 3725 seconds gives 1小时2分5秒 and 3600 gives 1小时. Seconds are printed at zero only
        // when nothing else was, so 0 gives 0秒.
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (minute > 0) {
            sb.append(minute).append("分");
        }
        if (second > 0 || sb.length() == 0) {
            sb.append(second).append("秒");
        }
        return sb.toString();
    }

    public static String formatDurationMillis(long millis) {
        return formatDuration(millis / 1000);
    }

    /** 秒数时长：mm:ss，满一小时为HH:mm:ss */
    public static String formatClock(long seconds) {
        // E.g. 59 gives 00:59 and 3725 gives 01:02:05.
        if (seconds >= 3600) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 秒数分成 天、时、分、秒 */
    public static long[] splitDuration(long seconds) {
        // Index 0 is days, then hours, minutes and seconds; e.g. 90061 gives {1, 1, 1, 1}.
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }

    /** HH:mm 加上分钟数后的 HH:mm */
    public static String getEndTime(String startTime, String minutes) {
        String[] parts = startTime.split(":");
        int total = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim()) + Integer.parseInt(minutes.trim());
        // Wraps past midnight, e.g. "23:30" plus "45" is 1455 minutes, which becomes 15 after the
        // modulo, giving "00:15". Non-numeric parts throw NumberFormatException.
        total = total % (24 * 60);
        return String.format(Locale.CHINA, "%02d:%02d", total / 60, total % 60);
    }

    /** 两个 HH:mm，first不晚于second */
    public static boolean isTimeBefore(String first, String second) {
        // Plain string comparison, so both values must be zero-padded HH:mm; "9:00" against
        // "10:00" returns false because '9' sorts after '1'.
        return first.compareTo(second) <= 0;
    }

    public static boolean isToday(long timeMillis) {
        return daysBetween(timeMillis, System.currentTimeMillis()) == 0;
    }

    /** 毫秒时间在24小时之内 */
    public static boolean isRecentTime(long timeMillis) {
        // A future time gives a negative difference and so also counts as recent.
        return System.currentTimeMillis() - timeMillis < 24 * 60 * 60 * 1000L;
    }

    /** 选中的时间不晚于现在这一分钟 */
    public static boolean isNowOrPast(Calendar calendar) {
        // Dividing by 60000 truncates both values to whole minutes, so a time later within the
        // current minute still counts as now.
        return calendar.getTimeInMillis() / 60000 <= System.currentTimeMillis() / 60000;
    }

    /** time所在日减去now所在日的天数 */
    private static int daysBetween(long timeMillis, long nowMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        // Both calendars are moved to local midnight so that only the difference in days remains.
        for (Calendar c : new Calendar[]{time, now}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        // Rounding rather than truncating keeps 23- or 25-hour days from daylight-saving changes
        // counted as one whole day, e.g. -82800000 ms rounds to -1.
        return (int) Math.round((time.getTimeInMillis() - now.getTimeInMillis()) / 86400000.0);
    }
}
