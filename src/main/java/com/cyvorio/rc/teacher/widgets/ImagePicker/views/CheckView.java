/*
 * A round check mark drawn in onDraw: a white ring, filled blue when selected. In countable mode
 * the checked number alone decides the fill and is written in the centre; otherwise the checked
 * flag decides and no number is shown.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 选择框：圆圈，选中时填色；计数模式(countable)下填色的圆里写选中序号
 */
public class CheckView extends View {

    /**
     * MIN_VALUE marks "no number", so 0 and other real counts stay distinguishable from it.
     */
    public static final int UNCHECKED = Integer.MIN_VALUE;

    private static final int CHECKED_COLOR = 0xff3ba3f3;

    private boolean countable;
    private boolean checked;
    private int checkedNum = UNCHECKED;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        strokePaint.setColor(0xffffffff);
        fillPaint.setColor(CHECKED_COLOR);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * @param checkedNum 选中序号，UNCHECKED 为未选中
     */
    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        invalidate();
    }

    public boolean hasCheckedNum() {
        // False outside countable mode even when a number is set.
        return countable && checkedNum != UNCHECKED;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the full stroke width keeps the ring's outer edge inside the view bounds.
        float radius = Math.min(cx, cy) - strokePaint.getStrokeWidth();
        // In countable mode setChecked has no effect on drawing; outside it, setCheckedNum has
        // none.
        if (countable ? checkedNum != UNCHECKED : checked) {
            canvas.drawCircle(cx, cy, radius, fillPaint);
            if (countable) {
                // Baseline shifted so the digits sit centred: with ascent -11 and descent 3 it
                // moves down 4 from the centre.
                canvas.drawText(String.valueOf(checkedNum), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
        // Drawn last so the ring stays on top of the fill.
        canvas.drawCircle(cx, cy, radius, strokePaint);
    }
}
