/*
 * Computes a color between two ARGB colors by interpolating each channel linearly.
 */
package cn.cyvorio.scanthing.utils;

import android.graphics.Color;

public class ColorUtil {
    /**
     * @param startColor 起始color int
     * @param endColor   结束颜色
     * @param ratio      进度 0~1
     *                   计算公式：起始颜色＋颜色差值＊小数进度＝中间色
     */
    public static int blendColors(int startColor, int endColor, float ratio) {
        // Ratios outside 0 to 1 are clamped, so the result stays within the range spanned by the
        // two colors.
        if (ratio < 0.0f) {
            ratio = 0.0f;
        }
        if (ratio > 1.0f) {
            ratio = 1.0f;
        }
        // Each channel is start + (end - start) * ratio, rounded: blending 0xFF000000 to
        // 0xFFFFFFFF at 0.5 gives 127.5 per color channel, which rounds to 128, giving 0xFF808080.
        float a = ((float) Color.alpha(endColor) - (float) Color.alpha(startColor)) * ratio + (float) Color.alpha(startColor);
        float r = ((float) Color.red(endColor) - (float) Color.red(startColor)) * ratio + (float) Color.red(startColor);
        float g = ((float) Color.green(endColor) - (float) Color.green(startColor)) * ratio + (float) Color.green(startColor);
        float b = ((float) Color.blue(endColor) - (float) Color.blue(startColor)) * ratio + (float) Color.blue(startColor);
        return Color.argb(Math.round(a), Math.round(r), Math.round(g), Math.round(b));
    }
}
