/*
 * A ViewPager indicator that draws one dot per page, with the current page in blue. setViewPager
 * registers it as the pager's page-change listener. Selection updates the highlight, and every
 * callback is forwarded to the listener from setOnPageChangeListener. Size and dot count both come
 * from the pager's adapter count.
 */
package com.cyvorio.rc.commons.widgets.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页实心高亮。
 * 绑定后由它监听 ViewPager 的翻页，再转给 setOnPageChangeListener 设置的监听者。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float radius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3dp converted to pixels.
        radius = 3 * getResources().getDisplayMetrics().density;
        normalPaint.setColor(0xFFD8D8D8);
        selectedPaint.setColor(0xFF01AFFE);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Unhooks from the previous pager so that it stops updating this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        // Precondition: view must be non-null.
        viewPager.addOnPageChangeListener(this);
        // Highlights the pager's current page right away, without waiting for a selection event.
        currentPage = viewPager.getCurrentItem();
        // Width depends on page count, so a new pager needs a new measure.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        // Zero when there is no pager or adapter; then nothing is drawn and the width is padding
        // only.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float gap = radius * 3;
        // Centres the dots. Example: width 100, 3 pages and radius 6 give gap 18, start 32 and
        // centres at 32, 50 and 68.
        float startX = (getWidth() - (count - 1) * gap) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * gap, cy, radius, i == currentPage ? selectedPaint : normalPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: density 2 gives radius 6; with 4 pages the width is 72 plus padding and the
        // height is 13 plus padding.
        int width = (int) (getCount() * radius * 3 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll progress is only forwarded; the highlight changes only on selection.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before forwarding so the next draw highlights the new page.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
