/*
 * Draws the theme's list divider around the items of a RecyclerView grid and reserves room for it.
 * getItemOffsets insets each item by the divider's width on the right and its height at the
 * bottom. When headerEnabled is set, the first item gets only the bottom inset. onDraw then paints
 * a strip under each visible child and a strip to its right, in those gaps. Every entry point
 * calls ensureDivider first, so the drawable is loaded from the parent's theme once and then
 * shared by all later calls.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One-attribute array; ensureDivider reads its drawable at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Loaded lazily from the parent's theme (ATTRS) the first time offsets or drawing need it.
     */
    private Drawable divider;
    //是否给第一行插入间隔高度
    private boolean headerEnabled = false;

    /**
     * 重写onDraw函数，再调用drawHorizontal和drawVertical画横向和竖向两个方向的间隔item
     *
     * @param c
     * @param parent
     * @param state
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Horizontal strips are painted first, so where the two strips overlap at a corner, the
        // vertical strip lands on top.
        drawHorizontal(c, parent);
        drawVertical(c, parent);

    }


    /**
     * 获取RecylerView的spanCount
     *
     * @param parent
     * @return
     */
    private int getSpanCount2(RecyclerView parent) {
        // Stays -1 when the layout manager is neither grid type, including when none is set, since
        // instanceof is false for null.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 画横向的间隔item
     *
     * @param c
     * @param parent
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        ensureDivider(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip spans the child plus its side margins, plus one divider width, so it also
            // covers the corner under the vertical gap. For a child at left 0, right 100, bottom
            // 200 with zero margins and a 2x2 divider, the bounds are (0, 200, 102, 202).
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 画竖向的间隔item
     *
     * @param c
     * @param parent
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        ensureDivider(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip runs the child's full height including vertical margins and starts just
            // past its right margin. For a child with right 100, top 0, bottom 200 and a 2px-wide
            // divider, the bounds are (100, 0, 102, 200).
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    /**
     * 是否是最右边一列
     *
     * @param parent
     * @param pos
     * @param spanCount
     * @param childCount
     * @return
     */
    private boolean isLastSpan(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Treats every spanCount-th position as the right edge. With spanCount 3, positions 2,
            // 5 and 8 match.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // For horizontal staggered grids, the count is rounded down to a multiple of
                // spanCount, and anything at or past that falls in the trailing partial group.
                // With 7 items and spanCount 3, the count becomes 6, so only position 6 returns
                // true.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取偏移量。即从DrawHorizonta和drawVertical中得来的间隔。
     *
     * @param outRect
     * @param view
     * @param parent
     * @param state
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ensureDivider(parent);
        //获取元素在整体的位置
        int pos = parent.getChildAdapterPosition(view);
        //获取spanCount
        int spanCount = getSpanCount2(parent);
        //获取元素总数
        int childCount = parent.getAdapter().getItemCount();

        //首项作为头部，只留底部间隔
        if (headerEnabled) {
            // The header item gets only a bottom gap. Every later position is shifted down by one
            // so the column math starts at the first real item.
            if (pos == 0) {
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
                return;
            } else {
                pos--;
            }
        }
        // Both outcomes reserve the divider's width on the right and its height at the bottom,
        // which is where drawVertical and drawHorizontal paint.
        if (isLastSpan(parent, pos, spanCount, childCount)) {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

    /**
     * Loads only while divider is null. If the theme defines no listDivider, getDrawable yields
     * null, the field stays null and the load is tried again on the next call. The TypedArray is
     * recycled right after the read, as the framework requires.
     */
    private void ensureDivider(RecyclerView parent) {
        if (divider == null) {
            final TypedArray a = parent.getContext().obtainStyledAttributes(ATTRS);
            divider = a.getDrawable(0);
            a.recycle();
        }
    }
}
