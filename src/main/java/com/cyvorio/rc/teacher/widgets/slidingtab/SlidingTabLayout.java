/*
 * Horizontally scrolling tab strip for a ViewPager. notifyDataSetChanged builds one TextView per
 * page from the adapter's titles; tapping a tab switches the page. A page-change listener records
 * the page position and fraction during scrolling, keeps the scroll position following that point,
 * and recolours the tabs when a page is selected. onDraw draws an underline under the current tab,
 * sliding toward the next tab by the same fraction. currentTab and currentOffset are shared by the
 * scroll, the click handler and drawing.
 */
package com.cyvorio.rc.teacher.widgets.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可横向滑动的页签：每页一个标题(PagerAdapter.getPageTitle)，点标题翻页，选中标题变色，
 * 下划线随翻页移动，选中标题滚到中间
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = 0xff3ba3f3;
    private static final int NORMAL_COLOR = 0xff4f6171;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private int currentTab;
    private float currentOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab container to at least the strip width when the tabs are
        // narrow.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ScrollView does not draw itself by default; this flag is needed for onDraw to paint
        // the indicator.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a swipe, position is the left of the two visible pages and positionOffset
                // runs 0..1 toward the next one, which is what onDraw interpolates.
                currentTab = position;
                currentOffset = positionOffset;
                scrollToCurrentTab();
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Builds the tabs at once from the pager's current adapter.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from scratch, so it must be called again after the adapter's pages or
        // titles change.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Final copy of the loop index, captured by each tab's click handler.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index, true);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Colours the tab of the pager's current page, or tab 0 when there is no pager.
        updateTabSelection(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setCurrentTab(int index, boolean smoothScroll) {
        currentTab = index;
        currentOffset = 0;
        // Indices past the adapter's page count do not move the pager, but the tab colours are
        // still updated for them.
        if (viewPager != null && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index, smoothScroll);
        }
        updateTabSelection(index);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void updateTabSelection(int position) {
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // The scroll target follows the swipe fraction: a tab at left 200 and width 100 with
        // offset 0.4 gives a point at 290, which the strip scrolls to the middle of its width.
        int center = tab.getLeft() + (int) (tab.getWidth() * (0.5f + currentOffset));
        smoothScrollTo(center - getWidth() / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // Interpolates both edges toward the next tab: left 0 to next left 100 at offset 0.5 gives
        // 50; the last tab has no next tab, so it stays put.
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        float height = 2 * getResources().getDisplayMetrics().density;
        // Trims a quarter of the width from each side, so the line covers the middle half of the
        // tab; with density 2 it is 4 px tall at the bottom edge.
        float inset = (right - left) / 4;
        canvas.drawRect(left + inset, getHeight() - height, right - inset, getHeight(), indicatorPaint);
    }
}
