/*
 * Lays out children left to right and starts a new row when the next child would pass the right
 * padding edge. onMeasure works out the row breaks and the total row count, and it counts the
 * height of only the first maxLines rows. onLayout applies a matching breaking rule to place the
 * children, gives children beyond maxLines a zero size, and records the bottom of each placed row
 * in lineBottoms. onDraw then reads lineBottoms to draw a divider centred in the gap below each
 * row, so the dividers follow the last layout pass.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行布局：子视图从左到右排，一行放不下时换到下一行；可设子视图间距、每行下的分隔线、
 * 固定列数(每列等宽)和最多显示的行数
 */
public class MultiAutoBreakLayout extends ViewGroup {

    /**
     * Gap in px between neighbours in a row and between rows; dividers are also centred in it.
     */
    private int interval;
    /**
     * Zero or less means children keep their own widths.
     */
    private int columnCount;
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Rows needed by all visible children, set by onMeasure even when maxLines hides some of them.
     */
    private int lineCount;
    private final Paint dividerPaint = new Paint();
    private int dividerWidth;
    /**
     * Bottom y of each laid-out row, rebuilt by every onLayout and read by onDraw.
     */
    private final List<Integer> lineBottoms = new ArrayList<>();

    public MultiAutoBreakLayout(Context context) {
        super(context);
    }

    public MultiAutoBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiAutoBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 子视图之间(横向和纵向)的间距, px
     */
    public void setInterval(int interval) {
        this.interval = interval;
        requestLayout();
    }

    /**
     * 每行下面画一条线
     */
    public void setDivider(int color, int width) {
        dividerPaint.setColor(color);
        dividerWidth = width;
        // ViewGroups skip onDraw by default; drawing is turned on only when a positive width is
        // given.
        setWillNotDraw(width <= 0);
        invalidate();
    }

    /**
     * 大于 0 时每行固定放这么多列，各列等宽
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        requestLayout();
    }

    protected void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    /**
     * 全部子视图排下所需的行数
     */
    public int getLineCount() {
        return lineCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width nothing wraps, so all children share one row.
        int contentWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        // Example: a width of 300 after padding, an interval of 10 and three columns give (300 -
        // 20) / 3 = 93 px per column. Fixed columns are ignored when the width is unspecified.
        int columnWidth = columnCount > 0 && widthMode != MeasureSpec.UNSPECIFIED
                ? (contentWidth - interval * (columnCount - 1)) / columnCount : 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        int lines = 0;
        int shownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (columnWidth > 0) {
                // Margins come out of the column width, clamped at zero, and the child is forced
                // to exactly that width.
                int w = Math.max(0, columnWidth - lp.leftMargin - lp.rightMargin);
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            } else {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row always takes at least one child, even one wider than the row. Example: content
            // width 200, interval 10, a row already at 120 and a next child of 80 give 120 + 10 +
            // 80 = 210 > 200, so that child starts a new row.
            if (lineWidth > 0 && lineWidth + interval + childWidth > contentWidth) {
                height += lineHeight + interval;
                lines++;
                // shownHeight grows only while the closed row is within maxLines, so rows past the
                // limit add to lineCount but not to the measured height; it also drops the gap
                // after the last shown row.
                if (lines <= maxLines) {
                    shownHeight = height - interval;
                }
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? interval : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // Closes the last row; lineWidth stays 0 when there are no visible children, which leaves
        // zero rows and zero height.
        if (lineWidth > 0) {
            height += lineHeight;
            lines++;
            if (lines <= maxLines) {
                shownHeight = height;
            }
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        lineCount = lines;
        // An exact width is kept; otherwise the widest row plus padding is used, capped by an
        // AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(), widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(shownHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int line = 1;
        lineBottoms.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wraps when the child's right edge would pass the right padding edge, except for the
            // first child in a row; x already includes the interval after the previous child.
            if (x > getPaddingLeft() && x + childWidth > right) {
                lineBottoms.add(y + lineHeight);
                y += lineHeight + interval;
                x = getPaddingLeft();
                lineHeight = 0;
                line++;
            }
            // Children on rows beyond maxLines get an empty frame at the origin, so they take no
            // space and draw nothing.
            if (line > maxLines) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth + interval;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // Records the final row unless it lies beyond maxLines; lineHeight is 0 when nothing was
        // placed on that row.
        if (lineHeight > 0 && line <= maxLines) {
            lineBottoms.add(y + lineHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerWidth <= 0) {
            return;
        }
        for (int bottom : lineBottoms) {
            // Example: a row bottom of 100, an interval of 10 and a divider width of 2 fill y 104
            // to 106, centred in the gap before the next row.
            canvas.drawRect(getPaddingLeft(), bottom + interval / 2f - dividerWidth / 2f,
                    getWidth() - getPaddingRight(), bottom + interval / 2f + dividerWidth / 2f, dividerPaint);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must carry margin params, because measure and layout cast them to
        // MarginLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Keeps the margins when the given params already have them.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
