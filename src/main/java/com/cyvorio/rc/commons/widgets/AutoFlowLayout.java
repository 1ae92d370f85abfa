/*
 * Lays children out left to right in rows, starts a new row whenever the next child (margins
 * included) would pass the width limit, and can centre each row. onMeasure measures the children
 * and stores each row's views, height and width in the three lists. onLayout reads those lists to
 * place the children, so it relies on a measure pass having filled them. Children marked GONE take
 * no space. Child params must be this class's LayoutParams, which carry the margins.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持自动换行以及水平居中的ViewGroup
 */

public class AutoFlowLayout extends ViewGroup {

    //ViewGroup每行的View列表
    private List<List<View>> lineViews = new ArrayList<List<View>>();

    //ViewGroup每行的行高
    private List<Integer> lineHeights = new ArrayList<Integer>();

    //ViewGroup每行的宽度
    private List<Integer> lineWidths = new ArrayList<Integer>();

    /**
     * When true, each row is shifted right by half its spare width; the default is false.
     */
    private boolean centerHorizontal;

    public AutoFlowLayout(Context context) {
        super(context);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public AutoFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // When a child is added with params that fail this check, the framework converts them
        // through generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createLayoutParams(android.view.ViewGroup.LayoutParams p) {
        // Only width and height are copied, so margins from the incoming params start at zero.
        return new LayoutParams(p.width, p.height);
    }

    public void setCenterHorizontal(boolean centerHorizontal) {
        // The XOR is true only when the value changes, so calls that repeat the current value
        // cause no relayout.
        if (this.centerHorizontal ^ centerHorizontal) {
            this.centerHorizontal = centerHorizontal;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        // Padding is counted in every row width and in the total height, so the stored row widths
        // include both horizontal paddings.
        final int extHorizontalSpace = paddingLeft + paddingRight;
        final int extVerticalSpace = paddingTop + paddingBottom;

        // The lists are rebuilt on every measure pass; otherwise rows from an earlier pass would
        // be laid out again.
        lineViews.clear();
        lineHeights.clear();
        lineWidths.clear();

        List<View> lineViewsItem = new ArrayList<View>();

        final int childCount = getChildCount();

        //ViewGroup的宽度
        int width = extHorizontalSpace;

        //ViewGroup的高度
        int height = extVerticalSpace;

        //ViewGroup每行的宽度
        int lineWidth = extHorizontalSpace;

        //ViewGroup每行的高度
        int lineHeight = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int extVerticalChildSpace = lp.topMargin + lp.bottomMargin;
            final int extHorizontalChildSpace = lp.leftMargin + lp.rightMargin;

            // Each child is measured against the parent spec minus the padding and its own
            // margins, so a MATCH_PARENT child gets the whole inner width.
            final int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    extHorizontalSpace + extHorizontalChildSpace, lp.width);
            final int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    extVerticalSpace + extVerticalChildSpace, lp.height);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            //孩子的宽
            final int childWidth = child.getMeasuredWidth() + extHorizontalChildSpace;

            //孩子的高
            final int childHeight = child.getMeasuredHeight() + extVerticalChildSpace;

            // The wrap test uses the spec size in every mode. Example: width 300 with 10-pixel
            // padding on each side starts a row at 20. Three 100-pixel children bring it to 120,
            // then 220, and the third would make 320, so the row of two closes at 220 and the
            // third starts a new row.
            if (lineWidth + childWidth > widthSize) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineHeights.add(lineHeight);
                lineWidths.add(lineWidth);
                lineViews.add(lineViewsItem);


                lineViewsItem = new ArrayList<View>();
                lineWidth = extHorizontalSpace;
                lineHeight = 0;
            }

            lineWidth += childWidth;
            // The row height is that of the tallest child, vertical margins included.
            lineHeight = Math.max(lineHeight, childHeight);

            lineViewsItem.add(child);
        }

        // The last row's size is added after the loop, together with its row list entries.
        width = Math.max(width, lineWidth);
        height += lineHeight;

        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);
        lineViews.add(lineViewsItem);

        // An EXACTLY spec wins. Otherwise the result is the widest row and the sum of the row
        // heights, paddings included.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width,
                heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        // paddingTop is not final because it serves as the running top of the current row and
        // grows by each row height.
        int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();

        final int parentWidth = getWidth() - paddingLeft - paddingRight;

        final int count = lineViews.size();
        for (int i = 0; i < count; i++) {
            final List<View> lineViewsItem = lineViews.get(i);
            final int lineHeight = lineHeights.get(i);

            int left = paddingLeft;
            final int top = paddingTop;

            if (centerHorizontal) {
                // Stored row widths include both paddings, which are removed to get the content
                // width. A view 300 wide with 10-pixel paddings gives parentWidth 280; a row of
                // 220 gives content 200 and offset 40, so the row starts at x 50.
                final int lineWidth = lineWidths.get(i) - paddingLeft - paddingRight;
                final int offset = (parentWidth - lineWidth) / 2;
                left += offset;
            }

            for (int j = 0; j < lineViewsItem.size(); j++) {
                final View lineViewsItemView = lineViewsItem.get(j);

                // Rows hold only children that were not GONE at measure time; this check skips
                // children hidden since then.
                if (lineViewsItemView.getVisibility() == GONE) {
                    continue;
                }

                final LayoutParams lp = (LayoutParams) lineViewsItemView.getLayoutParams();
                final int leftChild = left + lp.leftMargin;
                final int topChild = top + lp.topMargin;
                final int width = lineViewsItemView.getMeasuredWidth();
                final int height = lineViewsItemView.getMeasuredHeight();

                int rightChild = leftChild + width;
                int bottomChild = topChild + height;

                // Right and bottom edges are clamped to the inner area minus the child's trailing
                // margin, so an oversized child is cut short rather than drawn over the padding.
                final int parentRight = getWidth() - paddingRight - lp.rightMargin;
                final int parentBottom = getHeight() - paddingBottom - lp.bottomMargin;

                if (rightChild > parentRight) {
                    rightChild = parentRight;
                }

                if (bottomChild > parentBottom) {
                    bottomChild = parentBottom;
                }

                lineViewsItemView.layout(leftChild, topChild, rightChild, bottomChild);
                // The cursor advances by the measured width, not the clamped one, so later
                // children keep the spacing that measuring assumed.
                left += lineViewsItemView.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }

            paddingTop += lineHeight;
        }
    }

    /**
     * Adds nothing to MarginLayoutParams. checkLayoutParams accepts only this type, so the casts
     * in onMeasure and onLayout always find margin fields.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

}
