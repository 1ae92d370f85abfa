/*
 * Draws five stars as paths, grey underneath with a gold layer clipped to the rating, so a
 * fractional rating fills part of a star. setStar clamps the shared star value and redraws, onDraw
 * reads it, and a tap sets a whole-star rating when the finger lifts.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分：按星数(可为半星)给星星填色；可点击时点第几颗就评几星
 */
public class CustomRatingBar extends View {

    private static final int STAR_COUNT = 5;

    private float star;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(0xffdfe3e5);
        fillPaint.setColor(0xffffb400);
        setClickable(true);
    }

    public void setStar(float star) {
        // Keeps the rating within 0 to 5; e.g. 7 becomes 5 and -1 becomes 0.
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public float getStar() {
        return star;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default star height is 16dp; without a width constraint the view asks for five squares
        // of that height.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int height = resolveSize(size, heightMeasureSpec);
        setMeasuredDimension(resolveSize(height * STAR_COUNT, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each star gets a square cell whose side is the smaller of the height and a fifth of the
        // width.
        float size = Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(i * size + size / 2, getHeight() / 2f, size / 2 * 0.9f);
            canvas.drawPath(starPath, emptyPaint);
            // Fraction of star i to colour; for a rating of 3.5, star 3 gets 0.5 and only its left
            // half is clipped in.
            float fill = Math.max(0, Math.min(1, star - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(i * size, 0, i * size + size * fill, getHeight());
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        starPath.reset();
        // Ten vertices alternate between the outer radius and 40% of it, 36 degrees apart,
        // starting straight up.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? radius : radius * 0.4f;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        // Only the release sets the rating, rounded up to a whole star: with width 500, x 230
        // falls in cell 2, giving 3 stars.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            setStar((int) (event.getX() / (getWidth() / (float) STAR_COUNT)) + 1);
        }
        // Consuming every event while clickable is what lets the view receive the later ACTION_UP.
        return true;
    }
}
