/*
 * List that pins the header of the section containing the first visible row at the top, drawn over
 * the items after normal drawing. The adapter's isSection marks the header rows; the header view
 * is obtained from the adapter's getView and cached with its position. When the next section's
 * header scrolls up beneath the pinned one, the pinned header is shifted up by the overlap so it
 * is pushed off. Only adapters that extend SectionPinAdapter enable pinning.
 */
package com.cyvorio.rc.teacher.widgets.sectionview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组头吸顶的列表：首个可见行所在分组的头画在列表顶上，下一个分组头上来时把它推走
 */
public class SectionPinListView extends ListView {

    private SectionPinAdapter sectionAdapter;
    private View pinnedView;
    /**
     * Adapter position of the cached pinnedView; -1 forces a fresh getView on the next draw.
     */
    private int pinnedPosition = -1;

    public SectionPinListView(Context context) {
        super(context);
    }

    public SectionPinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        sectionAdapter = adapter instanceof SectionPinAdapter ? (SectionPinAdapter) adapter : null;
        // A new adapter makes the cached header view invalid, so it is dropped.
        pinnedView = null;
        pinnedPosition = -1;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Every layout pass can follow a data change, so the header is fetched again on the next
        // draw, reusing the old view as convertView.
        pinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter == null || getChildCount() == 0) {
            return;
        }
        int headers = getHeaderViewsCount();
        // Converts the list position to an adapter position by removing list header views; while a
        // list header is at the top, first is negative and nothing is pinned.
        int first = getFirstVisiblePosition() - headers;
        if (first < 0 || first >= sectionAdapter.getCount()) {
            return;
        }
        int section = first;
        // Walks back to the nearest header row; if there is none above, section becomes -1 and
        // nothing is pinned.
        while (section >= 0 && !sectionAdapter.isSection(section)) {
            section--;
        }
        // When the first visible row is itself a header not yet scrolled under the top padding,
        // the real row already shows and no copy is drawn.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            // Passes the cached view as convertView, so the adapter can rebind it instead of
            // inflating a new one.
            pinnedView = sectionAdapter.getView(section, pinnedView, this);
            pinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = pinnedView.getMeasuredHeight();
        pinnedView.layout(0, 0, width, height);
        int offset = 0;
        // Finds the first header among the remaining visible rows; only that one can push the
        // pinned header.
        for (int i = 1; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i - headers;
            if (position >= 0 && position < sectionAdapter.getCount() && sectionAdapter.isSection(position)) {
                int top = getChildAt(i).getTop();
                if (top < height + getPaddingTop()) {
                    // Negative offset slides the pinned header up: height 40, padding 0, next
                    // header top 25 gives an offset of -15.
                    offset = top - height - getPaddingTop();
                }
                break;
            }
        }
        canvas.save();
        // Shifted by the padding because the header was laid out at the origin, with its width
        // already reduced by the horizontal padding.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
