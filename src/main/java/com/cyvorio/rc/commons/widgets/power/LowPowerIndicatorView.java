/*
 * A PowerIndicatorView that draws the thunder bitmap at half opacity through its own paint, so the
 * icon looks dimmed.
 */
package com.cyvorio.rc.commons.widgets.power;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 体力不足时显示的指示器：与 PowerIndicatorView 相同，闪电图标变暗
 */
public class LowPowerIndicatorView extends PowerIndicatorView {

    private final Paint dimPaint = new Paint();

    public LowPowerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 0x80 is 128 of 255, about half opacity.
        dimPaint.setAlpha(0x80);
    }

    @Override
    protected void drawThunder(Canvas canvas, int x, int y) {
        canvas.drawBitmap(thunderBitmap, x, y, dimPaint);
    }
}
