/*
 * A horizontal AdapterView that creates one child per adapter item in a single pass, with no view
 * recycling, and lays the children out left to right with dividerWidth between them. Dragging goes
 * through a GestureDetector into scrollBy. scrollBy clamps scrollOffset to the range from 0 to
 * contentWidth minus the view width, then shifts the existing children without a relayout.
 * onLayout reapplies scrollOffset and recomputes contentWidth. Because contentWidth stays 0 until
 * the first layout, no scroll can happen before then. Any adapter change rebuilds every child, and
 * taps are hit-tested against the children to raise item clicks.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：条目从左到右排开，可左右拖动，点击条目回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int dividerWidth;
    private int scrollOffset;
    private int contentWidth;
    /**
     * Reused for each tap's hit test instead of allocating a new Rect for every child.
     */
    private final Rect hitRect = new Rect();

    /**
     * Registered only on the current adapter; both a change and an invalidation discard all
     * children and rebuild them from the adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down event is what makes GestureDetector go on to report
                // the scroll and tap events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // reveals items further to the right.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child index equals adapter position because rebuild adds the children in adapter
                // order. The hit rect is in this view's coordinates, the same space as the event's
                // x and y.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hitRect);
                    if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** 条目之间的间距 */
    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Reset because rebuild lays out the new children again from the left edge.
        scrollOffset = 0;
        rebuild();
    }

    private void rebuild() {
        // The InLayout variants add and remove children without a layout request for each one; a
        // single requestLayout follows at the end.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is always null, so every item's view is created fresh.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // Children without params are given wrap-content width and match-parent
                    // height.
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, i, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        View child = getChildAt(position);
        if (child != null) {
            // getLeft already includes the current scroll, so the shift is relative. Example: a
            // child at left 300 with left padding 10 scrolls by 290 more, then scrollBy clamps the
            // result.
            scrollBy(child.getLeft() - getPaddingLeft());
        }
    }

    private void scrollBy(int dx) {
        // Example: contentWidth 1000 and width 400 give a maximum of 600, so a drag from 580 by
        // +50 stops at 600.
        int max = Math.max(0, contentWidth - getWidth());
        int offset = Math.max(0, Math.min(max, scrollOffset + dx));
        if (offset != scrollOffset) {
            // Children move opposite to the offset change; scrolling from 100 to 130 shifts every
            // child by -30.
            offsetChildren(scrollOffset - offset);
            scrollOffset = offset;
            invalidate();
        }
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get a wrap-content height spec and an unspecified width spec, so each child
        // takes its natural width.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // This view's height is the tallest child plus vertical padding, resolved against the
        // spec; its width is taken from the spec size as given.
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Starting from left padding minus scrollOffset keeps the scroll position when a relayout
        // happens.
        int left = getPaddingLeft() - scrollOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + dividerWidth;
        }
        // Adds the offset back, drops the trailing divider and adds right padding. Example: left
        // padding 10, two 100-wide children, divider 5 and right padding 10 give 225.
        contentWidth = left + scrollOffset - dividerWidth + getPaddingRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees every event, including the down event, even when nothing is
        // intercepted. Any move event is taken from the children.
        gestureDetector.onTouchEvent(ev);
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once events are intercepted they reach the detector here; anything the detector leaves
        // unconsumed falls back to the default handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
