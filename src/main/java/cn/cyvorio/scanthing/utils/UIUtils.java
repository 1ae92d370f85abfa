/*
 * Works out how many grid columns fit the screen width for a given cell width in pixels.
 */
package cn.cyvorio.scanthing.utils;

import android.content.Context;

/**
 * @module UI显示模块 工具包
 */
public class UIUtils {
    public static int getSpanCount(Context context, int spanSize) {
        int w = context.getResources().getDisplayMetrics().widthPixels; //获取屏幕宽度
        // A 1080 px screen with 350 px cells gives 3; a result of 0 is raised to 1.
        int spanCount = Math.round((float)w / spanSize);
        if (spanCount == 0) {
            spanCount = 1;
        }
        return spanCount;
    }
}
