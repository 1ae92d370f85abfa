/*
 * Draws a ring chart whose segments start at twelve o'clock and run clockwise, each sweeping its
 * ratio of 360 degrees, and maps taps on the ring back to a segment. setData replaces the arrays
 * and clears the selection, and startAnimation grows every sweep from zero over 600 ms.
 */
package com.cyvorio.rc.teacher.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 环形占比图：每项一段扇环，按占比分配角度，扇环中间写名字；点一段选中它(再点取消)，
 * 选中的一段向外凸出，并回调 OnItemSelectListener
 */
public class CircleChart extends View {

    /** selected: 点的这一块点之前已选中, 这一下取消了选中 (页面这时收起这一块的详情) */
    public interface OnItemSelectListener {
        void onItemSelect(String key, boolean selected);

        /** 选中状态已画出后回调 */
        void onItemSelectEnd(String key, boolean selected);
    }

    /**
     * Parallel arrays indexed by segment; ratios sets the count, colors repeat when shorter, and
     * missing labels or keys are skipped or reported as null.
     */
    private String[] labels = new String[0];
    private Float[] ratios = new Float[0];
    private Integer[] colors = new Integer[0];
    private String[] keys = new String[0];
    private int selectedIndex = -1;
    private float animProgress = 1f;
    private OnItemSelectListener itemSelectListener;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleChart(Context context) {
        this(context, null);
    }

    public CircleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    /**
     * @param ratios 各项占比(合计为 1)
     * @param keys   各项的标识，选中时回调
     */
    public void setData(String[] labels, Float[] ratios, Integer[] colors, String[] keys) {
        this.labels = labels;
        this.ratios = ratios;
        this.colors = colors;
        this.keys = keys;
        selectedIndex = -1;
        invalidate();
    }

    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float ringWidth() {
        // One sixth of the shorter side: a 600 px square gives a 100 px ring.
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = ringWidth();
        // The stroke is centred on this radius: in the 600 px square it is 200, so the ring spans
        // 150 to 250 px.
        float radius = Math.min(cx, cy) - ring;
        float start = -90;
        for (int i = 0; i < ratios.length; i++) {
            float sweep = ratios[i] * 360 * animProgress;
            // A selected segment shifts a quarter ring outward and thickens by 30 percent, centred
            // at 225 with a 130 px stroke in the example.
            float r = i == selectedIndex ? radius + ring / 4 : radius;
            arcPaint.setStrokeWidth(i == selectedIndex ? ring * 1.3f : ring);
            arcPaint.setColor(colors[i % colors.length]);
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, start, sweep, false, arcPaint);
            // Labels appear only once the animation has finished, and only on segments above 5
            // percent, about 18 degrees.
            if (animProgress >= 1f && ratios[i] > 0.05f && i < labels.length) {
                double middle = Math.toRadians(start + sweep / 2);
                // Subtracting half of ascent plus descent centres the text vertically on the
                // segment's midpoint.
                canvas.drawText(labels[i], (float) (cx + r * Math.cos(middle)),
                        (float) (cy + r * Math.sin(middle)) - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || ratios.length == 0) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth();
        // Taps within one ring width of the centre line count, 100 to 300 px from the centre in
        // the example; misses are still consumed.
        if (Math.abs(distance - radius) > ringWidth()) {
            return true;
        }
        // Shifts atan2 so 0 is straight up and angles grow clockwise as drawn; a tap right of
        // centre gives 90.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float start = 0;
        for (int i = 0; i < ratios.length; i++) {
            // Hit testing uses full sweeps, ignoring animProgress and the outward shift of a
            // selected segment.
            float sweep = ratios[i] * 360;
            if (angle >= start && angle < start + sweep) {
                // Tapping the selected segment clears it and tapping another selects that one; the
                // boolean passed to both callbacks is true only when the tap cleared a selection.
                boolean select = selectedIndex != i;
                selectedIndex = select ? i : -1;
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(i < keys.length ? keys[i] : null, !select);
                }
                invalidate();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelectEnd(i < keys.length ? keys[i] : null, !select);
                }
                break;
            }
            start += sweep;
        }
        return true;
    }
}
