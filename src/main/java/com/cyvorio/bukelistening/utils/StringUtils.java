/*
 * Formats issue titles and durations given in seconds for display, and appends timestamp and MD5
 * signature parameters to a URL. In the debug API environment it uses the current date; otherwise
 * it uses a per-second timestamp and the user token.
 */
package com.cyvorio.bukelistening.utils;

import android.text.TextUtils;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.commons.xutils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一些关于字符串的格式化方法归类
 */
public class StringUtils {


    /**
     * 格式化期数标题，如"第X期：标题"
     *
     * @param desc  期数
     * @param title 标题
     * @return
     */
    public static String formatIssueTitle(String desc, String title) {
        // Arguments are inserted as given, so a null becomes the text null.
        return String.format("第%s期：%s", desc, title);
    }


    /**
     * 格式化时长，如"X分钟"、"X秒"或"X分XX秒"
     *
     * @param intDuration 秒为单位
     * @return
     */
    public static String formatDuration(int intDuration) {
        // Zero or negative durations give an empty string rather than 0秒.
        if (intDuration <= 0) {
            return "";
        }
        int min = (int) 60;
        int minute = intDuration / min;
        int second = intDuration - (minute * 60);

        // Examples: 120 gives 2分钟 and 45 gives 45秒. 125 gives 2分 followed by the 5 seconds passed
        // through DateUtil.padTwoDigits. The early return rules out both parts being zero.
        if (second == 0) {
            return minute + "分钟";
        } else if (minute == 0) {
            return second + "秒";
        } else {
            return minute + "分" + DateUtil.padTwoDigits(second) + "秒";
        }
    }


    /**
     * 获取时长中的小时数
     *
     * @param duration 秒为单位
     * @return
     */
    public static String getHoursPart(int duration) {
        int hour = 60 * 60;
        // Integer division truncates, so 7384 seconds gives 2.
        return duration / hour + "";
    }


    /**
     * 获取时长中不足一小时的分钟数
     *
     * @param duration 秒为单位
     * @return
     */
    public static String getMinutesPart(int duration) {
        int min = 60;
        // Whole minutes modulo 60 drop the hours: 7384 / 60 = 123, and 123 % 60 = 3.
        return duration / min % min + "";
    }

    /**
     * 获取带签名的url
     *
     * @param sectionId
     * @param url
     * @return
     */
    public static String buildSignedUrl(String sectionId, String url) {
        if (TextUtils.isEmpty(sectionId) || TextUtils.isEmpty(url)) {
            // An empty section id or URL returns the URL unchanged, with no signing.
            return url;
        }
        boolean isDebugOrPreview = (OnlineServices.getApiEnv() == CommonOnlineServices.OnlineApiEnv.mode_debug);
        //调试环境下用当天日期代替时间戳与签名
        if (isDebugOrPreview) {
            // The date is formatted as yyyy-MM-dd in the default time zone, so the appended values
            // change once per day rather than per request.
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String tempTimeStamp = dateFormat.format(date);
            String sign = MD5Util.md5(tempTimeStamp + "booker");
            String result = url + (url.contains("?") ? "&" : "?") + "timeStamp=" + tempTimeStamp + "&sign=" + tempTimeStamp + "&token=" + sign + "&sectionId=" + tempTimeStamp;
            return result;
        } else {
            //sign = md5(sectionId + timeStamp + "bookerListen") ，其中sectionId是当前播放节目ID
            long timestamp = System.currentTimeMillis() / 1000;
            String sign = MD5Util.md5(sectionId + timestamp + "bookerListen");
            String result;
            if (url.contains("?")) {
                result = url + "&timeStamp=" + timestamp + "&sign=" + sign + "&token=" + BaseApp.getUserInfo().token + "&sectionId=" + sectionId;
            } else {
                result = url + "?timeStamp=" + timestamp + "&sign=" + sign + "&token=" + BaseApp.getUserInfo().token + "&sectionId=" + sectionId;
            }
            return result;
        }
    }


}
