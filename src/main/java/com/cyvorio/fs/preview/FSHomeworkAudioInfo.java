/*
 * Audio item of a homework submission: its URL and duration, which the preview formats as
 * milliseconds.
 */
package com.cyvorio.fs.preview;

/**
 * 音频文件数据信息
 */
public class FSHomeworkAudioInfo extends FSHomeworkInfo {

    public String audioUrl;
    public long duration;

    public FSHomeworkAudioInfo() {
    }
}
