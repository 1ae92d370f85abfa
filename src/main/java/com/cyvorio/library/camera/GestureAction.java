/*
 * CameraView zooms only while SCROLL_HORIZONTAL maps to ZOOM; NONE disables it.
 */
package com.cyvorio.library.camera;

/**
 * 手势对应的动作
 */
public enum GestureAction {
    NONE, ZOOM
}
