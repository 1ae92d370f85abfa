/*
 * Shared string keys and values for a request's result and its time. They are mutable statics, not
 * constants.
 */
package com.cyvorio.fs.xutils;

public class FSUmengUtils {
    /** 结果key */
    public static String resultKey = "result";

    /** 成功 */
    public static String successValue = "success";

    /** 失败 */
    public static String failValue = "fail";

    /** 请求时间 */
    public static String requestTimeKey = "req_time";
}
