/*
 * Video item of a homework submission, adding the video URL and its cover image URL.
 */
package com.cyvorio.fs.preview;

/**
 * 视频信息
 */
public class FSHomeworkVideoInfo extends FSHomeworkInfo {

    public String videoUrl;
    public String coverUrl;
    public FSHomeworkVideoInfo() {
    }

}
