/*
 * Plain holder for an advertisement's picture, title, link and activity id; it has no parsing of
 * its own.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

public class AdvItem implements Serializable {
    /**
     * 图片
     */
    public String picUrl;
    /**
     * 标题
     */
    public String title;
    /**
     * 链接
     */
    public String url;

    public String activityId;
}
