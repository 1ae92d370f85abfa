/*
 * Serializable holder for one opening-screen item, with getters for the image, title and link and
 * a string form for logging.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

public class OpenScreenItem implements Serializable {
    public Long isCycleShow;


    public int itemId;
    public String title, imgUrl, gotoUrl;
    public String reserveText;
    public long startTime, endTime, reserveTime;

    public WechatWindowInfo wechatWindowInfo;

    public String getImgUrl() {
        return this.imgUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getGotoUrl() {
        return this.gotoUrl;
    }

    /**
     * Includes only the id, title, links and start and end times; the cycle flag, reserve fields
     * and WeChat window info are left out.
     */
    @Override
    public String toString() {
        return "OpenScreenItem{" +
                "itemId=" + itemId +
                ", title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", gotoUrl='" + gotoUrl + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
