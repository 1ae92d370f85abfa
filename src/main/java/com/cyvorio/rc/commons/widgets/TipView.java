/*
 * Draws a small vertical bar with rounded ends in the top-left corner of the view, 4dp wide and
 * 19dp tall, in a colour taken from a resource.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.animation.utils.UIUtils;

/**
 * 绘制圆角竖条提示
 */

public class TipView extends View {
    private Paint paint;
    private int tipWidth;
    private int tipHeight;
    private int radius;

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        tipWidth = UIUtils.dip2px(getContext(), 4);
        tipHeight = UIUtils.dip2px(getContext(), 19);
        radius = UIUtils.dip2px(getContext(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Two circles whose 2dp radius gives a diameter equal to the bar width cap a rectangle
        // that spans between their centres; at density 2 the circles sit at (4,4) and (4,34),
        // around a rectangle 8px wide from y 4 to 34.
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.drawRect(0, radius, tipWidth, tipHeight - radius, paint);
        canvas.drawCircle(radius, tipHeight - radius, radius, paint);
    }

    /**
     * Takes a colour resource id, not a colour value; until this is called the paint keeps its
     * default colour.
     */
    public void setColor(int color) {
        paint.setColor(getResources().getColor(color));
        invalidate();
    }
}
