/*
 * ANIM_NONE turns off BaseSubFragment's slide animations; the others choose a horizontal or
 * vertical slide.
 */
package com.solsabex.framework.app.fragment;

/**
 * 页面进入/退出动画类型
 */
public enum AnimType {
    ANIM_NONE,
    RIGHT_TO_LEFT,
    BOTTOM_TO_TOP
}
