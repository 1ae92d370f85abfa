/*
 * Picture item of a homework submission, adding only the image URL.
 */
package com.cyvorio.fs.preview;

/**
 * 图片文件数据信息
 */
public class FSHomeworkPicInfo extends FSHomeworkInfo {

    public String picUrl;

    public FSHomeworkPicInfo() {
    }
}
