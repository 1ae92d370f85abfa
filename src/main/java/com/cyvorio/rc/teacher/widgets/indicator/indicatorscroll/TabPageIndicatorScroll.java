/*
 * Shows one tab per ViewPager page in a horizontally scrolling strip and keeps the selected tab
 * and the pager in step. setViewPager makes this view the pager's page-change listener and builds
 * the tabs through populateTabs, which inflates one item_tab_text row per page via addTab. A tab
 * click moves the pager, and the pager's onPageSelected comes back to setCurrentItem, which marks
 * the matching row selected and posts a scroll that centres it. The tab width cap comes from
 * onMeasure and the style type comes from setStyleType, and both must be set before the tabs are
 * built because each tab reads them when it is added.
 */
package com.cyvorio.rc.teacher.widgets.indicator.indicatorscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

/**
 * Horizontally scrollable tab strip bound to a ViewPager.
 */
public class TabPageIndicatorScroll extends HorizontalScrollView implements PageIndicator {

    /**
     * Used when the adapter returns a null page title, so every tab gets some text.
     */
    private static final CharSequence emptyTitle = "";

    /**
     * Pending centring scroll. It stays non-null until it runs, so a scroll requested while
     * detached can be posted again on attach.
     */
    private Runnable scrollRunnable;
    private ViewPager viewPager;
    /**
     * Optional outside listener; each pager callback is passed on to it after this view's own
     * handling.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final IcsLinearLayout tabContainer;
    /**
     * Width cap handed to each TabView when it is added; -1, or the initial 0, means no cap, since
     * TabView caps only for positive values.
     */
    private int maxTabWidth;
    /**
     * Last index passed to setCurrentItem, reused to recentre after a resize and clamped when the
     * tabs are rebuilt.
     */
    private int selectedIndex;

    /**
     * Public field, also set by setStyleType; changing it affects only tabs added afterwards.
     */
    public StyleType styleType = StyleType.home_school;

    public interface OnTabReselectedListener {
        /**
         * Callback when a tab that is already selected is chosen again by the
         * user.
         */
        void onTabReselected(int position);
    }

    public enum StyleType {
        home_school, classes
    }

    private OnTabReselectedListener reselectedListener;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            // Read before setCurrentItem, so a click on the tab that is already current can be
            // recognised and reported as a reselect.
            int oldSelected = viewPager.getCurrentItem();
            // The listener sits on each row wrapper, which is a direct child of the container, so
            // its child index equals the page index.
            int newSelected = tabContainer.indexOfChild(view);
            viewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    public TabPageIndicatorScroll(Context context) {
        this(context, null);
    }

    public TabPageIndicatorScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setStyleType(StyleType type) {
        styleType = type;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width the container is stretched to fill the viewport, so a few tabs are
        // spread across it rather than bunched at the left.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // Caps each tab at 40% of the available width when there are three or more tabs and at
        // half when there are two; e.g. 1080px gives 432px or 540px. A single tab or an unbounded
        // width gets -1.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedIndex);
        }
    }

    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        // Only the latest request scrolls, because an earlier pending one is cancelled here.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Computed inside the posted runnable so it uses positions from a finished layout;
                // e.g. tab left 600, tab width 200 and strip width 1080 give 600 - 440 = 160,
                // which puts the tab in the middle.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            // Posts again a scroll that was still pending at detach, since detaching removed it
            // from the queue but kept the reference.
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private void addTab(int index, CharSequence text, int iconResId) {
        // Each row is a RelativeLayout whose TabView has id text and whose underline has id
        // tab_line; the casts fail if that layout changes.
        RelativeLayout relativeLayout = (RelativeLayout) inflate(getContext(), R.layout.item_tab_text, null);
        TabView tabView = (TabView) relativeLayout.findViewById(R.id.text);
        // Must come before any setSelected call, because TabView's setSelected styles itself by
        // the style type set here.
        tabView.setStyle(styleType, maxTabWidth);
        tabView.index = index;
        tabView.setFocusable(true);
        tabView.setPadding(UIUtils.dip2px(8f), 0, UIUtils.dip2px(8f), 0);
        relativeLayout.setOnClickListener(tabClickListener);
        tabView.setText(text);

        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }

        ImageView ivTabLine = (ImageView) relativeLayout.findViewById(R.id.tab_line);
        ViewGroup.LayoutParams params = ivTabLine.getLayoutParams();

        // The underline is fixed at 28dp whatever the tab's width.
        float lineWidth = UIUtils.dip2px(28f);
        params.width = (int) lineWidth;
        ivTabLine.setLayoutParams(params);

        tabContainer.addView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The underline is hidden only for classes; home_school keeps it.
        switch (styleType) {
            case classes:
                ivTabLine.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        // Updates the tabs before telling the outside listener, so the listener sees the new
        // selection already shown.
        setCurrentItem(arg0);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(arg0);
        }

    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            // Clears this view as the old pager's listener, set through the single-listener
            // setOnPageChangeListener, before switching pagers.
            this.viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            // The tabs are built from the adapter's count and titles, so a pager without an
            // adapter is rejected.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        populateTabs();
    }

    public void populateTabs() {
        // Needs a bound pager; it clears all rows first, so calling it again after the adapter's
        // data changes rebuilds the strip from scratch.
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = null;
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) adapter;
        }
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = emptyTitle;
            }
            int iconResId = 0;
            if (iconAdapter != null) {
                iconResId = iconAdapter.getIconResId(i);
            }
            addTab(i, title, iconResId);
        }
        // Keeps the selection in range when pages were removed; with zero pages it becomes -1 and
        // no row matches it.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    public void setCurrentItem(int itemIndex) {
        // Does nothing until a pager is bound, so an index passed earlier is not recorded.
        if (viewPager == null) {
            return;
        }
        selectedIndex = itemIndex;
        // When the index differs from the current page, the pager reports onPageSelected, which
        // calls this method again with the same index.
        viewPager.setCurrentItem(itemIndex);
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == itemIndex);
            // Selecting the row wrapper also reaches its TabView, because a ViewGroup passes
            // setSelected on to its children, and that call restyles the text.
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(itemIndex);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }
}
