/*
 * A horizontal row of equal-width titles, one per page of a ViewPager adapter, with a line drawn
 * under the current tab. Call setViewPager after the pager has its adapter, because buildTabs
 * reads the page count and titles only at that point. Page scroll callbacks update position and
 * offset, so the line slides between tabs, and page selection recolours the titles. Tapping a
 * title moves the pager to that page.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 等分的页签：每页一个标题(取 PagerAdapter.getPageTitle)，点标题翻到该页，选中的标题变色并在下面画线
 */
public class TabIndicator extends LinearLayout {

    private static final int SELECTED_COLOR = 0xff3ba3f3;
    private static final int NORMAL_COLOR = 0xff4f6171;

    /**
     * One title per page as of the last buildTabs; getTitleTextViews returns this list itself.
     */
    private final List<TextView> titleTextViews = new ArrayList<>();
    private final Paint linePaint = new Paint();
    private ViewPager viewPager;
    /**
     * position is the page at the left of the current scroll, and offset is its fraction, 0 to 1,
     * towards the next page.
     */
    private int position;
    private float offset;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and the line needs it.
        setWillNotDraw(false);
        linePaint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                updateSelection(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        buildTabs();
    }

    public List<TextView> getTitleTextViews() {
        return titleTextViews;
    }

    private void buildTabs() {
        removeAllViews();
        titleTextViews.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setText(adapter.getPageTitle(i));
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            titleTextViews.add(title);
            // Zero width with weight 1 splits the row evenly among the titles.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateSelection(viewPager.getCurrentItem());
    }

    private void updateSelection(int selected) {
        position = selected;
        // Resets the scroll fraction, so the line snaps under the selected tab.
        offset = 0;
        for (int i = 0; i < titleTextViews.size(); i++) {
            titleTextViews.get(i).setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titleTextViews.isEmpty()) {
            return;
        }
        float tabWidth = getWidth() / (float) titleTextViews.size();
        // Example: a width of 300 with three tabs gives 100 each; at position 1 with offset 0.5
        // the span starts at 150, and the line covers its middle half, 175 to 225, 2 dp tall at
        // the bottom.
        float left = (position + offset) * tabWidth;
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left + tabWidth / 4, getHeight() - lineHeight, left + tabWidth * 3 / 4, getHeight(), linePaint);
    }
}
