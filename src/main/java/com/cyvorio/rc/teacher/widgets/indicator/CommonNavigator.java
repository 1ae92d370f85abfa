/*
 * Builds a row of titles and an indicator from a CommonNavigatorAdapter and keeps them in step
 * with pager events. init throws away all child views and recreates them. It runs when the
 * navigator joins a MagicIndicator, when the adapter changes after that, and on every
 * notifyDataSetChanged. Each layout records every title's bounds and content bounds for the
 * indicator. Scroll events then update the leaving and entering titles, move the indicator and, in
 * scrolling mode, center the current title.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的标题导航：一排标题(可横向滚动，平分模式下按权重占满宽度)，下面是指示物；
 * 标题和指示物由 CommonNavigatorAdapter 给出
 */
public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private IPagerIndicator indicator;
    /**
     * Selected page index. It is kept across rebuilds and clamped into range by init.
     */
    private int currentIndex;
    /**
     * Cleared and refilled on every layout. The indicator receives these same list objects, not
     * copies.
     */
    private final List<Rect> titleRects = new ArrayList<>();
    private final List<Rect> contentRects = new ArrayList<>();

    /**
     * Registered only with the current adapter. Each data change rebuilds the whole navigator.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // titleContainer is null until the first init, so before the navigator is attached the
        // adapter is only stored.
        if (titleContainer != null) {
            init();
        }
    }

    /**
     * 平分模式：标题按权重占满宽度，不滚动
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    void onAttachToMagicIndicator() {
        init();
    }

    private void init() {
        removeAllViews();
        FrameLayout content = new FrameLayout(getContext());
        indicatorContainer = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The indicator container is added first, so the titles draw over the indicator.
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            // fillViewport stretches the row to at least the visible width when the titles are
            // narrower.
            scrollView.setFillViewport(true);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Cleared before the adapter check, so with no adapter the old indicator gets no more
        // events.
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // Keeps the selection valid when the count shrinks. With 3 titles an index of 5 becomes 2,
        // and with 0 titles it becomes 0.
        if (currentIndex >= count) {
            currentIndex = Math.max(0, count - 1);
        }
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = adapter.getTitleView(getContext(), i);
            if (!(titleView instanceof View)) {
                continue;
            }
            // Adjust mode gives each title zero width plus the adapter's weight, so weights 1, 1
            // and 2 split the width 25%, 25% and 50%. Otherwise each title takes its natural
            // width.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, adapter.getTitleWeight(getContext(), i))
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) titleView, lp);
            // Sets each new title's starting state from the remembered selection.
            if (i == currentIndex) {
                titleView.onSelected(i, count);
            } else {
                titleView.onDeselected(i, count);
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        titleRects.clear();
        contentRects.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            Rect title = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            titleRects.add(title);
            // A title that can measure its text gives a tighter content rectangle. Other titles
            // reuse the title rectangle.
            if (child instanceof IMeasurablePagerTitleView) {
                IMeasurablePagerTitleView measurable = (IMeasurablePagerTitleView) child;
                contentRects.add(new Rect(measurable.getContentLeft(), measurable.getContentTop(),
                        measurable.getContentRight(), measurable.getContentBottom()));
            } else {
                contentRects.add(title);
            }
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(titleRects, contentRects);
            // Re-places the indicator on the selected page with no offset, so it matches the new
            // title positions.
            indicator.onPageScrolled(currentIndex, 0, 0);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titleContainer == null ? 0 : titleContainer.getChildCount();
        if (count == 0) {
            return;
        }
        // Only a swipe that has a next title updates colors. The title children are cast to
        // IPagerTitleView here.
        if (positionOffset > 0 && position + 1 < count) {
            ((IPagerTitleView) titleContainer.getChildAt(position)).onLeave(position, count, positionOffset, true);
            ((IPagerTitleView) titleContainer.getChildAt(position + 1)).onEnter(position + 1, count, positionOffset, true);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // Scrolls so the point between the two title centers sits in the middle of the view. With
        // centers 100 and 220, offset 0.5 and width 360, center is 160 and scrollTo gets -20,
        // which HorizontalScrollView clamps to 0. Before the first layout titleRects is empty and
        // nothing scrolls.
        if (scrollView != null && position < titleRects.size()) {
            Rect current = titleRects.get(position);
            Rect next = titleRects.get(Math.min(position + 1, titleRects.size() - 1));
            float center = current.centerX() + (next.centerX() - current.centerX()) * positionOffset;
            scrollView.scrollTo((int) (center - getWidth() / 2f), 0);
        }
    }

    public void onPageSelected(int position) {
        // Stored so that later rebuilds and layouts keep the selection.
        currentIndex = position;
        int count = titleContainer == null ? 0 : titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView titleView = (IPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                titleView.onSelected(i, count);
            } else {
                titleView.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
