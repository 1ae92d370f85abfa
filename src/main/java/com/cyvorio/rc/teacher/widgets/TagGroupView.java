/*
 * Draws a set of text tags as rounded, bordered cells that flow left to right and wrap onto new
 * rows, and reports which tag a touch lands on. setTags builds one Cell per non-empty string, and
 * measuring runs layoutCells, which gives each cell its bounds. onDraw then paints each cell
 * inside its own clip. All cells share two paint sets, normal and selected, so setSelectedCell
 * changes a cell's look just by swapping which set it points to. The view reports touches but does
 * not change the selection itself; the caller must call setSelectedCell.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;

/**
 * 标签组件，可以展示排列一组标签
 */
public class TagGroupView extends View {
    // 所有标签
    private ArrayList<Cell> cells = new ArrayList<>();

    // 单元格之间间隔
    private float horizontalSpacing;
    private float verticalSpacing;

    // 内边距
    private float cellPaddingLeft;
    private float cellPaddingRight;
    private float cellPaddingTop;
    private float cellPaddingBottom;

    // 文本颜色
    private int textColor;

    // 文本大小
    private float textSize;

    // 边框颜色
    private int strokeColor;

    // 填充颜色
    private int fillColor;
    /**
     * Colours for the selected paint set; the selected text paint uses the same textSize, so
     * selected and normal cells measure the same.
     */
    private int selectedTextColor;
    private int selectedFillColor;

    // 边框宽度
    private float strokeWidth;

    // 边框圆角
    private float cornerRadius;

    // 单元格最小大小
    private float cellMinWidth;
    private float cellMinHeight;
    /**
     * Size of the cell being placed, kept in fields so layoutCells can use the last cell's height
     * after its loop.
     */
    private float cellWidth;
    private float cellHeight;

    // 可用宽度
    private int viewWidth;

    // 布局后的高度
    private int layoutHeight;

    private int selectedStrokeColor;
    /**
     * Position in cells of the tag drawn with the selected paints, or -1 when none is.
     */
    private int selectedIndex = -1;

    private OnTagClickListener clickListener;
    /**
     * Left edge, top and width of the previously placed cell; the next cell's position and wrap
     * test are worked out from these.
     */
    private float lastWidth;
    private float lastLeft;
    private float lastTop;
    private float cursorX;
    private float cursorY;
    /**
     * A new RectF is made for each cell because the Cell keeps the reference as its bounds;
     * reusing one object would give every cell the last cell's rectangle.
     */
    private RectF cellRect;
    /**
     * Font metrics are read once here because text size never changes after construction;
     * Cell.draw uses them to centre the baseline.
     */
    private Paint.FontMetrics normalFontMetrics;
    private Paint.FontMetrics selectedFontMetrics;
    private TextPaint selectedTextPaint;
    private Paint selectedFillPaint;
    private Paint selectedStrokePaint;
    private TextPaint normalTextPaint;
    private Paint normalFillPaint;
    private Paint normalStrokePaint;

    public TagGroupView(Context context) {
        this(context, null);
    }

    public TagGroupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(attrs);
    }

    public TagGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Dimension defaults are dp values converted to pixels, except strokeWidth, whose default is 2
     * raw pixels. The paints are built once from these values, and every cell shares them.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray tArray = getContext().obtainStyledAttributes(attrs, R.styleable.TagGroupView);
        horizontalSpacing = tArray.getDimension(0, UIUtils.dip2px(8.0F));
        verticalSpacing = tArray.getDimension(1, UIUtils.dip2px(14.0F));
        cellPaddingLeft = tArray.getDimension(2, UIUtils.dip2px(6.0F));
        cellPaddingRight = tArray.getDimension(3, UIUtils.dip2px(6.0F));
        cellPaddingTop = tArray.getDimension(4, UIUtils.dip2px(5.0F));
        cellPaddingBottom = tArray.getDimension(5, UIUtils.dip2px(5.0F));
        textColor = tArray.getColor(6, 0xff333333);
        textSize = tArray.getDimension(7, UIUtils.dip2px(16.0F));
        fillColor = tArray.getColor(8, 0xffffffff);
        strokeColor = tArray.getColor(9, 0xffdfe3e6);
        strokeWidth = tArray.getDimension(10, 2.0f);
        cornerRadius = tArray.getDimension(11, UIUtils.dip2px(5.0F));
        cellMinWidth = tArray.getDimension(12, UIUtils.dip2px(25.6f));
        cellMinHeight = tArray.getDimension(13, UIUtils.dip2px(32.0F));
        selectedTextColor = tArray.getColor(15, 0xffffffff);
        selectedFillColor = tArray.getColor(16, 0xff00affd);
        selectedStrokeColor = tArray.getColor(17, 0x00000000);
        tArray.recycle();

        normalTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        normalTextPaint.setTextSize(textSize);
        normalTextPaint.setColor(textColor);
        normalFontMetrics = normalTextPaint.getFontMetrics();
        normalFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalFillPaint.setColor(fillColor);
        normalStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalStrokePaint.setColor(strokeColor);
        normalStrokePaint.setStyle(Paint.Style.STROKE);
        normalStrokePaint.setStrokeWidth(strokeWidth);

        selectedTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        selectedTextPaint.setTextSize(textSize);
        selectedTextPaint.setColor(selectedTextColor);
        selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedFillPaint.setColor(selectedFillColor);
        selectedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedStrokePaint.setColor(selectedStrokeColor);
        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setStrokeWidth(strokeWidth);
        selectedFontMetrics = selectedTextPaint.getFontMetrics();
    }

    /**
     * The width is the exact spec size, or 400 px for any other mode. viewWidth must be set before
     * layoutCells runs, because the wrap test reads it. Without an exact height, the measured
     * height is the height of the laid-out tags.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            widthSize = widthSpecSize;
        } else {
            widthSize = 400;
        }
        viewWidth = widthSize;
        if (heightMode == MeasureSpec.EXACTLY) {
            heightSize = heightSpecSize;
            // The layout still runs at a fixed height so every cell gets its bounds before drawing
            // and touch handling.
            layoutHeight = layoutCells();
        } else {
            heightSize = layoutCells();
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * The listener fires on ACTION_DOWN, before any move or up, and only when a cell's inner
     * bounds hold the point. The event still goes to View's own handling afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Cell cell = findCellAt(event.getX(), event.getY());
            if (cell != null) {
                if (clickListener != null) {
                    clickListener.onTagClick(cell.index, cell.text);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Cells are tested in list order and the first hit wins. The test uses the inner bounds, which
     * are inset by half the border width.
     */
    private Cell findCellAt(float x, float y) {
        if (cells == null) return null;
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).getInnerBounds().contains(x, y)) {
                return cells.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is redone with the viewWidth saved by the last measure pass.
        layoutHeight = layoutCells();
    }

    private void resetCursor() {
        cursorX = 0;
        cursorY = 0;
        cellWidth = 0;
        cellHeight = 0;
        lastLeft = 0;
        lastTop = 0;
        lastWidth = 0;
    }

    /**
     * A null or empty array returns early and keeps the current tags. Empty strings are skipped
     * and index counts only the kept cells, so for {"a", "", "b"} the tag "b" gets index 1 and the
     * listener reports that number.
     */
    public void setTags(String[] texts) {
        if (texts == null || texts.length == 0) return;
        cells = new ArrayList<>();
        int index = 0;
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) continue;
            Cell cell = new Cell(text);
            cell.index = index;
            cell.minWidth = cellMinWidth;
            cell.minHeight = cellMinHeight;
            cell.paddingLeft = cellPaddingLeft;
            cell.paddingRight = cellPaddingRight;
            cell.paddingTop = cellPaddingTop;
            cell.paddingBottom = cellPaddingBottom;
            cell.cornerRadius = cornerRadius;
            cell.borderWidth = strokeWidth;
            cell.setPaints(normalTextPaint, normalFillPaint, normalStrokePaint, normalFontMetrics);
            cells.add(cell);
            index++;
        }
        // The selection is cleared because an old index could point past the new list.
        selectedIndex = -1;
        requestLayout();
    }

    /**
     * Places the cells in a flow layout and returns the content height. For example, with
     * viewWidth 300, spacing 8 and three cells 100 wide: cell 0 sits at x 0; cell 1 tests
     * 0+100+100+8 = 208, which fits, so it goes at 108; cell 2 tests 108+100+100+8 = 316 > 300, so
     * it wraps to x 0 on the next row. An empty list returns 0.
     */
    private int layoutCells() {
        if (cells == null) return 0;
        resetCursor();
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            cellWidth = cell.measureWidth();
            cellHeight = cell.measureHeight();

            // The first cell never wraps; for the others the test includes one horizontalSpacing.
            if (i > 0 && lastLeft + lastWidth + cellWidth + horizontalSpacing > viewWidth) {
                // 新计算的left太靠后，回到最左边
                cursorX = 0;
                // The row step uses the wrapping cell's own height; all cells share padding,
                // minimum height and text size, so the rows come out even.
                cursorY += cell.measureHeight() + verticalSpacing;
            } else {
                // A cell wider than viewWidth is still placed, at x 0, and runs past the right
                // edge.
                if (i == 0) {
                    cursorX = lastLeft + lastWidth;
                } else {
                    cursorX = lastLeft + lastWidth + horizontalSpacing;
                }
            }
            cell.width = cellWidth;
            cell.height = cellHeight;
            cellRect = new RectF();
            cellRect.set(cursorX, cursorY, cursorX + cellWidth, cursorY + cellHeight);
            cell.setBounds(cellRect);
            lastWidth = cellWidth;
            lastLeft = cursorX;
            lastTop = cursorY;
        }
        // The bottom of the last cell, which is the total height because rows are filled top to
        // bottom.
        return (int) (lastTop + cellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells == null) return;
        for (Cell cell : cells) {
            canvas.save();
            // The clip keeps the fill, stroke and centred text inside each cell's bounds.
            canvas.clipRect(cell.bounds);
            cell.draw(canvas);
            canvas.restore();
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Moves the selected paint set from the previously selected cell to the new one. Passing the
     * current index does nothing. The new index must lie within cells; selectedIndex is -1 until a
     * cell is selected and after new tags are set.
     */
    public void setSelectedCell(int selectedIndex) {
        if (this.selectedIndex == selectedIndex) return;
        if (this.selectedIndex >= 0) {
            cells.get(this.selectedIndex).setPaints(normalTextPaint, normalFillPaint, normalStrokePaint, normalFontMetrics);
        }
        cells.get(selectedIndex).setPaints(selectedTextPaint, selectedFillPaint, selectedStrokePaint, selectedFontMetrics);
        this.selectedIndex = selectedIndex;
        // Only a redraw is needed: both paint sets give the same sizes, so the layout does not
        // change.
        invalidate();
    }

    public interface OnTagClickListener {
        void onTagClick(int index, String cellText);
    }

    /**
     * 单元格
     */
    private static class Cell {
        // 文本内容
        private String text;

        // 所在位置索引
        public int index;

        private RectF bounds;
        private RectF innerBounds;
        private float width;
        private float height;
        private float minWidth;
        private float minHeight;

        private float paddingLeft;
        private float paddingRight;
        private float paddingTop;
        private float paddingBottom;
        private float cornerRadius;
        private float borderWidth;

        private TextPaint textPaint;
        private Paint fillPaint;
        private Paint strokePaint;
        private Paint.FontMetrics fontMetrics;

        private Cell(String text) {
            this.text = text;
        }

        /**
         * The paints are shared references, not copies, so a change to one affects every cell that
         * uses it.
         */
        public void setPaints(TextPaint textPaint, Paint fillPaint, Paint strokePaint, Paint.FontMetrics fontMetrics) {
            this.textPaint = textPaint;
            this.fillPaint = fillPaint;
            this.strokePaint = strokePaint;
            this.fontMetrics = fontMetrics;
        }

        /**
         * 设置边框
         */
        public void setBounds(RectF bounds) {
            // innerBounds is inset by half the border width so that a stroke centred on it ends
            // exactly at bounds. With bounds 0..100 and border 2, inner is 1..99 and the stroke
            // covers 0..2 and 98..100.
            this.bounds = bounds;
            innerBounds = new RectF();
            innerBounds.set(
                    this.bounds.left + borderWidth / 2,
                    this.bounds.top + borderWidth / 2,
                    this.bounds.right - borderWidth / 2,
                    this.bounds.bottom - borderWidth / 2);
        }

        public RectF getInnerBounds() {
            return innerBounds;
        }

        /**
         * 测量文字
         */
        public float measureWidth() {
            // The desired single-line text width plus left and right padding, but never less than
            // minWidth; for example, 40 px of text with 6 + 6 padding gives 52.
            float width = StaticLayout.getDesiredWidth(text, textPaint) + paddingLeft + paddingRight;
            return Math.max(width, minWidth);
        }

        public float measureHeight() {
            // The text height is descent minus ascent, rounded up, plus top and bottom padding,
            // but never less than minHeight.
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float height = (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + paddingTop + paddingBottom);
            return Math.max(height, this.minHeight);
        }

        public void draw(Canvas canvas) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, strokePaint);

            // Places the span from fm.top to fm.bottom in the middle of the cell. With top 0,
            // bottom 40, fm.top −20 and fm.bottom 5: (40 − 5 + 20) >> 1 = 27, so the glyphs run
            // from 7 to 32.
            int baseline = (int) (bounds.bottom + bounds.top - fontMetrics.bottom - fontMetrics.top) >> 1;
            // This sets the alignment on the shared paint so that x can be the horizontal centre
            // of the cell.
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, bounds.centerX(), baseline, textPaint);
        }
    }
}
