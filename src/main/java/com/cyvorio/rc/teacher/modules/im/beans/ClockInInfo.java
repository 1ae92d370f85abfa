/*
 * Holds the clock-in card fields read from the response's clockInInfo object.
 */
package com.cyvorio.rc.teacher.modules.im.beans;

public class ClockInInfo {
    public String icon;
    public String title;
    public String content;
    public long createTime;
}
