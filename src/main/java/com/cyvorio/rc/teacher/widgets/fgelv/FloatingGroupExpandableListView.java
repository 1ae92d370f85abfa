/*
 * Draws a copy of the current group header on top of the list after the normal drawing pass, and
 * routes taps on that copy to the real group. dispatchDraw finds the group of the first visible
 * row, fetches its header view from the adapter, and shifts it up when the next group header
 * scrolls into its space. It records floatingGroupPosition and floatingOffset, which onTouchEvent
 * reads to hit-test the header. Touch handling therefore reflects the last frame drawn.
 */
package com.cyvorio.rc.teacher.widgets.fgelv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组头浮在顶部的分组列表：首个可见项所在分组的头画在列表顶上，下一个分组头上来时把它推走；
 * 点浮动头等同点该分组头
 */
public class FloatingGroupExpandableListView extends ExpandableListView {

    private ExpandableListAdapter adapter;
    private View floatingGroupView;
    private int floatingGroupPosition = -1;
    private int floatingOffset;
    private boolean touchOnFloatingGroup;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        // Dropped so a view from the previous adapter is never passed back as convertView.
        floatingGroupView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Cleared every frame. It stays -1 when no header is drawn, which turns off the touch
        // handling below.
        floatingGroupPosition = -1;
        if (adapter == null || getChildCount() == 0) {
            return;
        }
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        if (group < 0 || group >= adapter.getGroupCount()) {
            return;
        }
        View first = getChildAt(0);
        // A group row at the top that has not scrolled above the padding shows itself, so no copy
        // is drawn.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_GROUP && first.getTop() >= getPaddingTop()) {
            return;
        }
        floatingGroupView = adapter.getGroupView(group, isGroupExpanded(group), floatingGroupView, this);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Exact width of the content area and free height. The view is laid out at 0,0 because the
        // canvas is translated instead.
        floatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = floatingGroupView.getMeasuredHeight();
        floatingGroupView.layout(0, 0, width, height);
        floatingOffset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            long childPacked = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(childPacked) == PACKED_POSITION_TYPE_GROUP) {
                int top = getChildAt(i).getTop();
                // Example: header height 100, top padding 0 and the next group row's top at 60
                // give an offset of -40, so the copy ends where that row starts.
                if (top < height + getPaddingTop()) {
                    floatingOffset = top - height - getPaddingTop();
                }
                break;
            }
        }
        floatingGroupPosition = group;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + floatingOffset);
        floatingGroupView.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Decided on ACTION_DOWN and held for the whole gesture. Events inside the header area
            // are then consumed rather than passed to the list.
            touchOnFloatingGroup = floatingGroupPosition >= 0 && floatingGroupView != null
                    && ev.getY() < getPaddingTop() + floatingOffset + floatingGroupView.getHeight();
        }
        if (touchOnFloatingGroup && floatingGroupPosition >= 0 && floatingGroupView != null
                && ev.getY() < getPaddingTop() + floatingOffset + floatingGroupView.getHeight()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                int group = floatingGroupPosition;
                int flat = getFlatListPosition(getPackedPositionForGroup(group));
                // If performItemClick does not report the click as handled, the list jumps to that
                // group instead.
                if (!performItemClick(floatingGroupView, flat, adapter.getGroupId(group))) {
                    setSelectedGroup(group);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
