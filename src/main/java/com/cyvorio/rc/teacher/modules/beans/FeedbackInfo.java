/*
 * Holds one feedback choice on the question preview page, fixed at construction.
 */
package com.cyvorio.rc.teacher.modules.beans;

/**
 * 题目预览页的反馈选项：文字、选项id和图标
 */
public class FeedbackInfo {
    public String text;
    public int id;
    public int iconResId;

    public FeedbackInfo(String text, int id, int iconResId) {
        this.text = text;
        this.id = id;
        this.iconResId = iconResId;
    }
}
