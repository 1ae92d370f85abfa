/*
 * Overlays a shared header on a ViewPager and slides it up as the current page's list scrolls.
 * Pages report their scroll positions through onInnerScroll, and each value is stored by page
 * index. The current page's value moves the header through translationY, clamped so the tabs area
 * stays visible. On a page change the header jumps to that page's stored position. The header is
 * measured before the pager, and a change in its height forces every page to remeasure, so the
 * placeholder rows stay in step with getHeaderHeight.
 */
package com.cyvorio.rc.teacher.widgets.headviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 带公共头部的 ViewPager：头部(addHeaderView 加入的视图和 initTabsArea 建的标签区)盖在各页上面，
 * 当前页的列表上滚时头部跟着上移，直到只剩标签区
 */
public class MagicHeaderViewPager extends FrameLayout implements OuterScroller {

    /**
     * Called each time the header's offset changes, with values from 0 down to minus the distance
     * the header can slide.
     */
    public interface OnHeaderScrollListener {
        /**
         * @param top 头部当前的上边位置(0 或负数)
         */
        void onHeaderScroll(int top);
    }

    private final ViewPager viewPager;
    private final LinearLayout headerLayout;
    private final LinearLayout headerViews;
    private View tabsArea;
    private View pagerSlidingTabStrip;
    private OnHeaderScrollListener onHeaderScrollListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * Last scrollY reported by each page, keyed by page index. Pages that never reported read as
     * 0.
     */
    private final SparseIntArray pageScrollY = new SparseIntArray();
    private boolean headerPinned;
    /**
     * Current translationY of the header, 0 when it is fully shown. moveHeader compares against it
     * to skip repeated values.
     */
    private int headerTop;

    public MagicHeaderViewPager(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        // Gives the pager a unique id, which fragment-based pager adapters need from their
        // container.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerViews = new LinearLayout(context);
        headerViews.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(headerViews, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added after the pager, so the FrameLayout draws the header on top of the pages.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in height matters. The remeasure is posted so it is requested
                // after the current layout pass. forceLayout marks every view under the pager, not
                // just the pager itself, so each placeholder is measured again.
                if (bottom - top != oldBottom - oldTop) {
                    // 各页列表的占位头跟着头部的新高度重新量
                    post(new Runnable() {
                        @Override
                        public void run() {
                            forceLayout(viewPager);
                            viewPager.requestLayout();
                        }
                    });
                }
            }
        });
        initTabsArea(headerLayout);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!headerPinned) {
                    // A pinned header stays where it is. Otherwise the header takes the newly
                    // shown page's saved offset, for example 0 for a page that was never scrolled.
                    moveHeader(pageScrollY.get(position));
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 子类在头部容器里建标签区，并用 setTabsArea 交回
     */
    protected void initTabsArea(LinearLayout container) {
    }

    public void setTabsArea(View tabsArea) {
        this.tabsArea = tabsArea;
    }

    public void setPagerSlidingTabStrip(View pagerSlidingTabStrip) {
        this.pagerSlidingTabStrip = pagerSlidingTabStrip;
    }

    /**
     * 头部视图加在标签区上面
     */
    public void addHeaderView(View view) {
        headerViews.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        // The adapter receives the scroller before setAdapter, so it can pass it on to pages as
        // they are created.
        if (adapter instanceof OuterPagerAdapter) {
            ((OuterPagerAdapter) adapter).setOuterScroller(this);
        }
        viewPager.setAdapter(adapter);
    }

    public void setoffScreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
        onHeaderScrollListener = listener;
    }

    /**
     * 头部固定时，各页的滚动不再移动头部
     */
    public boolean isHeaderPinned() {
        return headerPinned;
    }

    public void setHeaderPinned(boolean pinned) {
        headerPinned = pinned;
    }

    /**
     * 头部完全显示时为 true(此时可下拉刷新)，子类按需覆盖
     */
    public void setHeaderEnabled(boolean canPull) {
    }

    @Override
    public int getHeaderHeight() {
        return headerLayout.getMeasuredHeight();
    }

    /**
     * 先量头部，各页列表量占位头时就能取到头部高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureChild uses the same specs as the pager, so the header's WRAP_CONTENT height is
        // bounded by this view's height.
        measureChild(headerLayout, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onInnerScroll(int pageIndex, int scrollY) {
        pageScrollY.put(pageIndex, scrollY);
        // A background page only updates its stored offset, which is applied when that page is
        // selected.
        if (pageIndex == viewPager.getCurrentItem() && !isHeaderPinned()) {
            moveHeader(scrollY);
        }
    }

    /**
     * Marks the view and all of its descendants, so the next layout measures them again even if
     * their specs are unchanged.
     */
    private static void forceLayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forceLayout(group.getChildAt(i));
            }
        }
    }

    private void moveHeader(int scrollY) {
        int tabsHeight = tabsArea == null ? 0 : tabsArea.getHeight();
        // The header can slide up by its height minus the tabs height. With a 300 px header and 48
        // px tabs, maxUp is 252, so scrollY 100 gives -100, scrollY 400 gives -252 and -20 gives
        // 0. Before layout both heights are 0, so the header stays at 0.
        int maxUp = Math.max(0, headerLayout.getHeight() - tabsHeight);
        int top = -Math.min(Math.max(scrollY, 0), maxUp);
        // An unchanged offset returns early, so listeners are not called again with the same
        // value.
        if (top == headerTop) {
            return;
        }
        boolean wasAtTop = headerTop == 0;
        headerTop = top;
        headerLayout.setTranslationY(top);
        // setHeaderEnabled runs only when the header reaches or leaves the fully shown position,
        // not on every move.
        if (wasAtTop != (top == 0)) {
            setHeaderEnabled(top == 0);
        }
        if (onHeaderScrollListener != null) {
            onHeaderScrollListener.onHeaderScroll(top);
        }
    }
}
