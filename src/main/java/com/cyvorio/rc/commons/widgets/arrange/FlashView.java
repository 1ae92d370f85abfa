/*
 * Draws a blinking line along the view's left edge. Each onDraw toggles the paint color between
 * flashColor and 0. The line is drawn only on the pass that restores flashColor, and every pass
 * posts an invalidate 500 ms later. As a result, the line is visible for one half-second and
 * hidden for the next.
 */
package com.cyvorio.rc.commons.widgets.arrange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;

public class FlashView extends View {

    private Paint paint;
    private int flashColor = 0xff007bff;

    public FlashView(Context paramContext, @Nullable AttributeSet attrs) {
        super(paramContext, attrs);
        initPaint();
    }

    public FlashView(Context paramContext, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(paramContext, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(flashColor);
        // Sets the line thickness to 2dp.
        this.paint.setStrokeWidth(UIUtils.dip2px(2.0F));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint starts at flashColor, so the first draw only switches to 0 and the blink
        // begins in the hidden state.
        if (this.paint.getColor() == flashColor) {
            this.paint.setColor(0);
        } else {
            this.paint.setColor(flashColor);
            canvas.drawLine(0.0F, 0.0F, 0.0F, getHeight(), this.paint);
        }
        // Each draw schedules the next one, so the loop continues as long as the view keeps being
        // drawn.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                FlashView.this.postInvalidate();
            }
        }, 500L);
    }
}
