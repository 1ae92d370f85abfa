/*
 * Lays out text tags as rounded, bordered cells that flow left to right and wrap onto new lines,
 * all drawn by this one view. Attributes from the TagGroupView styleable set the spacing, padding,
 * colours, border, corner radius and minimum cell size. One shared set of paints is given to every
 * cell. setTags builds the cells and asks for layout. onMeasure and onSizeChanged run layoutCells,
 * which gives each cell its bounds, and onDraw paints each cell within them.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;

import java.util.ArrayList;

/**
 * <p>group view</p>
 */
public class DictationGroupView extends View {
    private float horizontalSpacing;
    private float verticalSpacing;
    private float cellPaddingLeft;
    private float cellPaddingRight;
    private float cellPaddingTop;
    private float cellPaddingBottom;
    private int cellTextColor;
    private float cellTextSize;
    private int cellBackgroundColor;
    private int cellBorderColor;
    private float cellBorderWidth;
    private float cellRadius;
    private float cellMinWidth;
    private float cellMinHeight;
    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private ArrayList<Cell> cells = new ArrayList<Cell>();

    private int measuredHeight;
    private int measuredWidth;
    /**
     * Working state for layoutCells. prevRight holds the previous cell's left edge, so prevRight +
     * prevWidth is its right edge, and prevBottom holds its top.
     */
    private float cellLeft;
    private float cellTop;
    private float cellWidth;
    private float cellHeight;
    private float prevRight;
    private float prevBottom;
    private float prevWidth;
    private RectF cellRect;

    public DictationGroupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(attrs);
    }

    public DictationGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TagGroupView);

        // Dimension defaults are converted from dp, but the border width default is 2 raw pixels.
        horizontalSpacing = a.getDimension(R.styleable.TagGroupView_groupHorizontalSpacing, UIUtils.dip2px(8));
        verticalSpacing = a.getDimension(R.styleable.TagGroupView_groupVerticalSpacing, UIUtils.dip2px(14));
        cellPaddingLeft = a.getDimension(R.styleable.TagGroupView_cellPaddingLeft, UIUtils.dip2px(6));
        cellPaddingRight = a.getDimension(R.styleable.TagGroupView_cellPaddingright, UIUtils.dip2px(6));
        cellPaddingTop = a.getDimension(R.styleable.TagGroupView_cellPaddingTop, UIUtils.dip2px(5));
        cellPaddingBottom = a.getDimension(R.styleable.TagGroupView_cellPaddingBottom, UIUtils.dip2px(5));
        cellTextColor = a.getColor(R.styleable.TagGroupView_cellTextColor, 0xff333333);
        cellTextSize = a.getDimension(R.styleable.TagGroupView_cellTextSize, UIUtils.dip2px(16));
        cellBackgroundColor = a.getColor(R.styleable.TagGroupView_cellBackgroundColor, 0xffffffff);
        cellBorderColor = a.getColor(R.styleable.TagGroupView_cellBorderColor, 0xffdfe3e6);
        cellBorderWidth = a.getDimension(R.styleable.TagGroupView_cellBorderWidth, 2);
        cellRadius = a.getDimension(R.styleable.TagGroupView_cellRadius, UIUtils.dip2px(5)); // 5dp
        cellMinWidth = a.getDimension(R.styleable.TagGroupView_cellMinWidth, UIUtils.dip2px(25.6f));
        cellMinHeight = a.getDimension(R.styleable.TagGroupView_cellMinHeight, UIUtils.dip2px(32));
        a.recycle();

        // prepare paints
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(cellTextSize);
        textPaint.setColor(cellTextColor);
        // These font metrics are read once and used by every cell to place its text baseline.
        fontMetrics = textPaint.getFontMetrics();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(cellBackgroundColor);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(cellBorderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(cellBorderWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width, height;

        // decide group width
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact width the view is 400 pixels wide, and cells wrap against that.
            width = 400;
        }
        // Must be set before layoutCells, which compares line widths with it.
        measuredWidth = width;

        // decide group height
        if (heightMode == MeasureSpec.EXACTLY) {
            // With an exact height the cells are still laid out so they have bounds to draw, but
            // their total height is ignored. In any other mode, including AT_MOST, the view is as
            // tall as its laid-out cells.
            height = heightSize;
            layoutCells();
        } else {
            height = layoutCells();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs the layout again once the final size is known.
        measuredHeight = layoutCells();
    }

    private void resetLayout() {
        cellLeft = 0;
        cellTop = 0;
        cellWidth = 0;
        cellHeight = 0;
        prevRight = 0;
        prevBottom = 0;
        prevWidth = 0;
    }

    public void setTags(String[] tags) {
        // initialize cells
        if (tags == null || tags.length == 0) {
            return;
        }
        cells = new ArrayList<Cell>();
        for (String tag : tags) {
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            Cell cell = new Cell(tag);
            cell.minWidth = cellMinWidth;
            cell.minHeight = cellMinHeight;
            cell.paddingLeft = cellPaddingLeft;
            cell.paddingRight = cellPaddingRight;
            cell.paddingTop = cellPaddingTop;
            cell.paddingBottom = cellPaddingBottom;
            cell.radius = cellRadius;
            cell.borderWidth = cellBorderWidth;
            // Every cell holds the same paint objects, so a change to one paint affects all cells.
            cell.setPaints(textPaint, backgroundPaint, borderPaint, fontMetrics);
            cells.add(cell);
        }
        requestLayout();
    }

    private int layoutCells() {
        if (cells == null) {
            return 0;
        }
        resetLayout();
        // For example, with measuredWidth 300, spacing 8 and widths 100, 120 and 90: the first
        // cell goes at 0, and the second at 108 because 0+100+120+8 = 228 fits. For the third,
        // 108+120+90+8 = 326 is over 300, so it wraps to the left edge of the next line.
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            cellWidth = cell.measureWidth();
            cellHeight = cell.measureHeight();
            if (prevRight + prevWidth + cellWidth + horizontalSpacing > measuredWidth) {
                // exceed one line
                cellLeft = 0;
                // All cells are the same height, since they share one paint, padding and minimum.
                // One cell height plus the vertical spacing therefore moves down exactly one line.
                cellTop += cell.measureHeight() + verticalSpacing;
            } else {
                // Only the first cell has no gap before it. A wrapped cell also starts at 0.
                if (i == 0) {
                    cellLeft = prevRight + prevWidth;
                } else {
                    cellLeft = prevRight + prevWidth + horizontalSpacing;
                }
            }
            cell.left = cellWidth;
            cell.top = cellHeight;
            cellRect = new RectF();
            cellRect.set(cellLeft, cellTop, cellLeft + cellWidth, cellTop + cellHeight);
            cell.setBounds(cellRect);
            prevWidth = cellWidth;
            prevRight = cellLeft;
            prevBottom = cellTop;
        }
        // The height is the top of the last cell plus its height. With no cells, resetLayout has
        // set both to zero, so the result is 0.
        return (int) (prevBottom + cellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells == null) {
            return;
        }
        for (Cell cell : cells) {
            canvas.save();
            // Keeps each cell's drawing inside its own bounds.
            canvas.clipRect(cell.bounds);
            // draw cell here
            cell.draw(canvas);
            canvas.restore();
        }
    }

    private static class Cell {
        private String text;
        private float minWidth;
        private float minHeight;
        private float paddingLeft;
        private float paddingRight;
        private float paddingTop;
        private float paddingBottom;
        private float radius;
        private float borderWidth;
        private float top;
        private float left;
        private RectF bounds;
        private RectF innerBounds;
        private TextPaint textPaint;
        private Paint.FontMetrics fontMetrics;
        private Paint backgroundPaint;
        private Paint borderPaint;

        private Cell(String text) {
            this.text = text;
        }

        public void setPaints(TextPaint pTextPaint, Paint pBackgroundPaint, Paint pBorderPaint, Paint.FontMetrics pFontMetrics) {
            textPaint = pTextPaint;
            backgroundPaint = pBackgroundPaint;
            borderPaint = pBorderPaint;
            fontMetrics = pFontMetrics;
        }

        /**
         * A stroke is centred on its path, so an inset of half the border width keeps the whole
         * border inside bounds. A border of 2, for example, is inset by 1 on each side.
         */
        public void setBounds(RectF pBounds) {
            bounds = pBounds;
            innerBounds = new RectF();
            innerBounds.set(bounds.left + borderWidth / 2, bounds.top + borderWidth / 2, bounds.right - borderWidth / 2, bounds.bottom - borderWidth / 2);
        }

        public float measureWidth() {
            // Text width plus left and right padding, with minWidth as the floor. For example, 30
            // pixels of text with 12 of padding gives 42.
            float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
            float cellWidth = textWidth + paddingLeft + paddingRight;
            return Math.max(cellWidth, minWidth);
        }

        public float measureHeight() {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // The text height is rounded up to a whole pixel and padding is added, with minHeight
            // as the floor. For example, 19 + 5 + 5 = 29 becomes 32 when minHeight is 32.
            double textHeight = Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            float cellHeight = (float) (textHeight + paddingTop + paddingBottom);
            return Math.max(cellHeight, minHeight);
        }

        public void draw(Canvas canvas) {
            // The fill is drawn first and the border over it.
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
            canvas.drawRoundRect(innerBounds, radius, radius, borderPaint);
            // Centres the text's top-to-bottom extent within the cell. For example, bounds from 0
            // to 40 with metrics top -20 and bottom 5 give (40 + 0 - 5 + 20) >> 1 = 27.
            int y = (int) (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) >> 1;
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, bounds.centerX(), y, textPaint);
        }
    }
}
