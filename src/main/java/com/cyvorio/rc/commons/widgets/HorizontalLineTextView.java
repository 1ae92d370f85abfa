/*
 * TextView that draws a horizontal line across its full width on top of the text: through the
 * vertical middle for MIDDLE, along the bottom edge for UNDER, and not at all for NONE. The line
 * uses a 1dp anti-aliased paint whose colour and width can be changed, and each change triggers a
 * redraw.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.solsabex.framework.utils.UIUtils;

/**
 * 带横线的TextView
 */

public class HorizontalLineTextView extends AppCompatTextView {
    public enum LineSite {
        UNDER,
        MIDDLE,
        NONE
    }
    private Paint linePaint;
    /**
     * Starts as MIDDLE, which gives a strike-through look by default.
     */
    private LineSite lineSite = LineSite.MIDDLE;
    private Context context;
    /**
     * The other constructors delegate here, so the paint is always created; their later context
     * assignments repeat this one.
     */
    public HorizontalLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(UIUtils.dip2px(this.context, 1));
    }

    public HorizontalLineTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    public HorizontalLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setLineWidth(float width) {
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halving means a measured height of 41px puts the middle line at y 20.
        if (lineSite == LineSite.MIDDLE)
            canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, linePaint);
        else if (lineSite == LineSite.UNDER)
            canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), linePaint);
    }
}
