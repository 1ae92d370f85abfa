/*
 * A vertical picker that draws the items around centerIndex, each slot a fifth of the view height.
 * Text fades with distance from the middle, and two lines frame the centre slot. Dragging adds to
 * offset; each half slot of travel moves centerIndex by one and shifts offset back by one slot, so
 * the wheel steps through the items while following the finger. With circle on, indices wrap
 * around the list; with it off, movement stops at the first and last items. On release the offset
 * snaps to zero, leaving the current centre item selected.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮：显示五项，中间一项为选中项，上下拖动换选中项，中间一项上下各画一条线；
 * circle 为 true 时首尾相接
 */
public class WheelView extends View {

    private static final int VISIBLE_COUNT = 5;

    /**
     * Each item is drawn with String.valueOf; the list only grows, through addItem.
     */
    private final List<Object> items = new ArrayList<>();
    private int centerIndex;
    private boolean circle = true;
    /**
     * Pixel shift of the items from their resting slots during a drag, kept to about half a slot.
     */
    private float offset;
    private float lastY;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private int textColor = 0xff333333;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(17);
        linePaint.setColor(0xffdfe3e5);
    }

    public void addItem(Object item) {
        items.add(item);
        invalidate();
    }

    public Object getCenterItem() {
        return items.isEmpty() ? null : items.get(centerIndex);
    }

    public void setCenterItem(int index) {
        if (index >= 0 && index < items.size()) {
            centerIndex = index;
            offset = 0;
            invalidate();
        }
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /**
     * @param size 字号, sp
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        if (items.isEmpty() || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Draws one extra item beyond each edge, relative -3 to 3, so items sliding in during a
        // drag are already drawn.
        for (int relative = -VISIBLE_COUNT / 2 - 1; relative <= VISIBLE_COUNT / 2 + 1; relative++) {
            int index = centerIndex + relative;
            if (circle) {
                // Wraps negative indices too: with five items, -1 becomes ((-1 % 5) + 5) % 5 = 4.
                index = ((index % items.size()) + items.size()) % items.size();
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + relative * itemHeight + offset;
            // distance is 0 at the centre and reaches 1 two and a half slots away, where alpha
            // falls from 255 to 76.
            float distance = Math.min(1, Math.abs(y - centerY) / (itemHeight * (VISIBLE_COUNT / 2f)));
            textPaint.setColor(textColor);
            textPaint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            // Subtracting half of descent plus ascent centres the text vertically on y.
            canvas.drawText(String.valueOf(items.get(index)), getWidth() / 2f,
                    y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = itemHeight();
        if (items.isEmpty() || itemHeight <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops the parent from intercepting the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down moves to earlier items. Example: with a slot height of 60 and an
                // offset of 70, 70 > 30, so centerIndex drops by one and offset becomes 10.
                while (offset > itemHeight / 2 && (circle || centerIndex > 0)) {
                    centerIndex = (centerIndex - 1 + items.size()) % items.size();
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && (circle || centerIndex < items.size() - 1)) {
                    centerIndex = (centerIndex + 1) % items.size();
                    offset += itemHeight;
                }
                // Without wrapping, the first and last items cannot be dragged past their own
                // slot.
                if (!circle && ((centerIndex == 0 && offset > 0) || (centerIndex == items.size() - 1 && offset < 0))) {
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Snaps back without animation; the selection is whatever centerIndex holds now.
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }
}
