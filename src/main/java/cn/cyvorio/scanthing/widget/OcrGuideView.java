/*
 * Builds a fixed hint label in code: 12sp text on a rounded background with 6dp padding, saying to
 * tap a box to view the correction details.
 */
package cn.cyvorio.scanthing.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 第一次看批改结果时指向可点的框的提示
 */
public class OcrGuideView extends TextView {

    public OcrGuideView(Context context) {
        this(context, null);
    }

    public OcrGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(4 * density);
        setBackgroundDrawable(background);
        // Density turns 6dp into pixels and the cast truncates, so at density 2.75 the padding is
        // 16 px rather than 16.5.
        int padding = (int) (6 * density);
        setPadding(padding, padding, padding, padding);
        setTextColor(0xFFFFFFFF);
        // The single-argument setTextSize takes sp, unlike the dp values above that are scaled by
        // hand.
        setTextSize(12);
        setText("点击框查看批改详情");
    }
}
