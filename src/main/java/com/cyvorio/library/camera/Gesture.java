package com.cyvorio.library.camera;

/**
 * 预览上的手势
 */
public enum Gesture {
    /** 水平滑动，默认用来缩放 */
    SCROLL_HORIZONTAL
}
