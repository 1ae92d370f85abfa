/*
 * Lays out and paints a list of strings as rounded, bordered tag boxes that flow left to right and
 * wrap into rows within the view's measured width, with each row optionally shifted to the center
 * or right. Styling comes from XML attributes read once in the constructors and is copied into
 * each Cell when setTags builds them, so all cells share the view's three paints. layoutCells
 * computes every cell's bounds using cursor fields kept on the view, and both callers reset them
 * with resetLayoutState afterwards because the next pass assumes they start at zero. onMeasure
 * sizes the view from that pass and onDraw paints each cell clipped to its bounds.
 */
package com.cyvorio.rc.commons.widgets.tag;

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

public class TagGroupView extends View {
    private ArrayList<Cell> cells = new ArrayList<>();

    /**
     * x轴方向col间距
     */
    private float horizontalSpacing;
    /**
     * y轴方向行间距
     */
    private float verticalSpacing;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;
    private int textColor;
    private float textSize;
    private int backgroundColor;
    private int borderColor;
    private float borderWidth;
    private float cornerRadius;
    private float cellMinWidth;
    private float cellMinHeight;

    private TextPaint textPaint;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint.FontMetrics fontMetrics;

    /**
     * Layout cursor shared by passes of layoutCells: the previous cell's left, top and width, the
     * current cell's left, the current row's top and the current cell's size; all must be zero
     * when a pass begins.
     */
    private float prevLeft, prevTop, prevWidth;
    private float currentLeft;
    private float rowTop;
    private float cellWidth, cellHeight;
    private RectF cellBounds;

    /**
     * Index of the first cell of the row still waiting for its alignment shift; it only advances
     * when gravity is center or right.
     */
    private int rowStartIndex = 0;

    /**
     * 每行cell的对齐方式
     */
    private static final int CELL_GRAVITY_LEFT = 0;
    private static final int CELL_GRAVITY_CENTER = 1;
    private static final int CELL_GRAVITY_RIGHT = 2;
    /**
     * Any cellGravity value other than 1 or 2 leaves rows left-aligned, since only those two
     * trigger a shift.
     */
    private int gravity = CELL_GRAVITY_LEFT;

    public TagGroupView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        loadAttributes(attrs);
    }

    public TagGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TagGroupView);

        horizontalSpacing = a.getDimension(
                R.styleable.TagGroupView_groupHorizontalSpacing, UIUtils.dip2px(8f));
        verticalSpacing = a.getDimension(
                R.styleable.TagGroupView_groupVerticalSpacing, UIUtils.dip2px(14f));

        paddingLeft = a.getDimension(
                R.styleable.TagGroupView_cellPaddingLeft,
                UIUtils.dip2px(6f));
        paddingRight = a.getDimension(
                R.styleable.TagGroupView_cellPaddingright,
                UIUtils.dip2px(6f));
        paddingTop = a.getDimension(
                R.styleable.TagGroupView_cellPaddingTop,
                UIUtils.dip2px(5f));
        paddingBottom = a.getDimension(
                R.styleable.TagGroupView_cellPaddingBottom,
                UIUtils.dip2px(5f));
        textColor = a.getColor(R.styleable.TagGroupView_cellTextColor, 0xff333333);
        textSize = a.getDimension(
                R.styleable.TagGroupView_cellTextSize, UIUtils.dip2px(16f));
        backgroundColor = a.getColor(R.styleable.TagGroupView_cellBackgroundColor, 0xffffffff);
        borderColor = a.getColor(R.styleable.TagGroupView_cellBorderColor, 0xffdfe3e6);
        // This default is 2 raw pixels, not converted from dp like the other dimension defaults.
        borderWidth = a.getDimension(R.styleable.TagGroupView_cellBorderWidth, 2f);
        cornerRadius = a.getDimension(
                R.styleable.TagGroupView_cellRadius,
                UIUtils.dip2px(5f));
        cellMinWidth = a.getDimension(
                R.styleable.TagGroupView_cellMinWidth, UIUtils.dip2px(25.6f));
        cellMinHeight = a.getDimension(
                R.styleable.TagGroupView_cellMinHeight, UIUtils.dip2px(32f));
        gravity = a.getInt(R.styleable.TagGroupView_cellGravity, CELL_GRAVITY_LEFT);

        a.recycle();

        // Create and configure paints.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        // Cell.draw centers text with this snapshot while measureHeight reads the paint afresh;
        // both agree only while the text size set above stays unchanged.
        fontMetrics = textPaint.getFontMetrics();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode, and cells wrap against that width.
        int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The new width is stored first because layoutCells wraps against getMeasuredWidth(); the
        // old measured height is kept only as a placeholder.
        setMeasuredDimension(suggestedWidth, getMeasuredHeight());
        int suggestedHeight = layoutCells();
        resetLayoutState();
        // A height of zero arises, for example, with no cells (the loop never runs, so prevTop and
        // cellHeight stay 0); the default View measurement then applies.
        if (suggestedHeight > 0) {
            setMeasuredDimension(suggestedWidth, suggestedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 重置水平，垂直方向的位移
     */
    private void resetLayoutState() {
        currentLeft = 0;
        rowTop = 0;
        cellWidth = 0;
        cellHeight = 0;
        prevLeft = 0;
        prevTop = 0;
        prevWidth = 0;
    }


    /**
     * 根据当前标签重新布局或重绘
     */
    public void setBuildTags(String[] tagStrs) {

        // Only the null-or-empty check uses the array; the cells built by setTags are laid out
        // again against the current width and then either re-measured or redrawn.
        if (tagStrs == null || tagStrs.length == 0) {
            return;
        }
        if (needsRelayout()) {
            requestLayout();
        } else {
            postInvalidate();
        }
    }

    /**
     * 设置标签数组
     */
    public void setTags(String[] tagStrs) {
        // Null or empty input keeps the previous tags; empty strings inside the array are skipped,
        // so an array of only empty strings leaves no cells to draw.
        if (tagStrs == null || tagStrs.length == 0) {
            return;
        }

        cells = new ArrayList<>();

        for (String tag : tagStrs) {
            if (!TextUtils.isEmpty(tag)) {
                Cell cell = new Cell(tag);
                cell.minWidth = cellMinWidth;
                cell.minHeight = cellMinHeight;

                cell.paddingLeft = paddingLeft;
                cell.paddingRight = paddingRight;
                cell.paddingTop = paddingTop;
                cell.paddingBottom = paddingBottom;
                cell.cornerRadius = cornerRadius;
                cell.borderWidth = borderWidth;

                // All cells hold the view's own paint objects, so a paint change reaches every
                // cell; Cell.draw also sets the shared text alignment to center.
                cell.setPaints(textPaint, backgroundPaint, borderPaint, fontMetrics);
                cells.add(cell);
            }
        }

        // needsRelayout has already placed the new cells against the current width, so when the
        // height is unchanged a redraw alone shows them; postInvalidate may be called off the UI
        // thread.
        if (needsRelayout()) {
            requestLayout();
        } else {
            postInvalidate();
        }
    }


    /**
     * 判断是否需要重新布局
     */
    private boolean needsRelayout() {
        // Before the first measure the measured width is 0, so every cell after the first starts
        // its own row; that height differs from the measured height of 0 and so triggers
        // requestLayout.
        int newHeight = layoutCells();
        resetLayoutState();
        int oldHeight = getMeasuredHeight();

        return oldHeight != newHeight;
    }

    /**
     * 布局出所有元素的位置。
     *
     * @return 返回整个view的高度
     */
    private int layoutCells() {
        if (cells == null) {
            return 0;
        }
        // Restarts at 0 each pass so the first row's alignment shift includes cell 0.
        rowStartIndex = 0;

        // Cells are placed left to right; a cell after the first that would pass the measured width
        // together with one spacing starts a new row.
        for (int i = 0; i < cells.size(); i++) {
            Cell cell = cells.get(i);
            // Every cell gets the same paddings, minimum height and text paint, so all cells have
            // the same height and rows line up.
            cellWidth = cell.measureWidth();
            cellHeight = cell.measureHeight();
            /**
             * 新建一个换行
             */
            if (i > 0 && prevLeft + prevWidth + cellWidth + horizontalSpacing
                    > getMeasuredWidth()) {
                // Example: width 300, previous cell at left 200 with width 60, new cell 40 wide
                // and spacing 8: 200+60+40+8 = 308 > 300, so this cell starts a new row at x 0.
                // The first cell never wraps, even if it is wider than the view.
                currentLeft = 0;
                // The row advances by the new cell's height, which equals every other cell's
                // height, plus the row spacing.
                rowTop = rowTop = rowTop + cell.measureHeight() + verticalSpacing;
                /**
                 * 按对齐方式平移上一行的cell
                 */
                if (gravity == CELL_GRAVITY_CENTER
                        || gravity == CELL_GRAVITY_RIGHT) {
                    // The shift is derived from the free space after the finished row's last cell,
                    // still held in prevLeft and prevWidth because they update only after this
                    // block: with width 300 and the row ending at 260, center moves each cell 20
                    // and right moves it 40.
                    float del;
                    if (gravity == CELL_GRAVITY_CENTER) {
                        del = (getMeasuredWidth() - prevLeft - prevWidth) / 2;
                    } else {
                        del = getMeasuredWidth() - prevLeft - prevWidth;
                    }
                    for (int j = rowStartIndex; j < i; j++) {
                        RectF bounds = cells.get(j).getBounds();
                        // A fresh RectF goes through setBounds so the inset border rectangle is
                        // recomputed with it.
                        RectF newBounds = new RectF();
                        newBounds.set(bounds.left + del, bounds.top
                                , bounds.right + del, bounds.bottom);
                        cells.get(j).setBounds(newBounds);
                    }
                    rowStartIndex = i;

                }
            } else {
                // The first cell starts at prevLeft + prevWidth, which is 0 only because
                // resetLayoutState ran after the previous pass; otherwise the layout would begin
                // where the last pass ended.
                if (i == 0) {
                    currentLeft = prevLeft + prevWidth;
                } else {
                    currentLeft = prevLeft + prevWidth + horizontalSpacing;
                }
            }

            cell.width = cellWidth;
            cell.height = cellHeight;
            cellBounds = new RectF();
            cellBounds.set(currentLeft, rowTop, currentLeft + cellWidth, rowTop + cellHeight);

            cell.setBounds(cellBounds);

            /**
             * 记录上一个元素的位置
             */
            prevWidth = cellWidth;
            prevLeft = currentLeft;
            prevTop = rowTop;
        }

        // The last row never meets a wrap, so it is aligned here from the final cell's position.
        float del;
        //按对齐方式平移最后一行的cell
        if (gravity == CELL_GRAVITY_CENTER
                || gravity == CELL_GRAVITY_RIGHT) {
            if (gravity == CELL_GRAVITY_CENTER) {
                del = (getMeasuredWidth() - prevLeft - prevWidth) / 2;
            } else {
                del = getMeasuredWidth() - prevLeft - prevWidth;
            }
            for (int j = rowStartIndex; j < cells.size(); j++) {
                RectF bounds = cells.get(j).getBounds();
                RectF newBounds = new RectF();
                newBounds.set(bounds.left + del, bounds.top
                        , bounds.right + del, bounds.bottom);
                cells.get(j).setBounds(newBounds);
            }

        }

        // Bottom of the last row, the last row's top plus the uniform cell height; 0 when there
        // are no cells.
        return (int) (prevTop + cellHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells == null)
            return;
        for (Cell cell : cells) {
            canvas.save();
            // Clipping keeps each cell's drawing inside its own box.
            canvas.clipRect(cell.bounds);
            cell.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * One tag box: it copies styling from the view, measures itself from its single-line text, and
     * draws from the bounds that layoutCells assigns.
     */
    private static class Cell {
        private float width;
        private float height;
        private float minWidth;
        private float minHeight;
        private float paddingLeft;
        private float paddingRight;
        private float paddingTop;
        private float paddingBottom;
        private float cornerRadius;


        private TextPaint textPaint;
        private Paint backgroundPaint;
        private float borderWidth;
        private Paint borderPaint;
        private RectF bounds;
        private RectF innerBounds;
        private Paint.FontMetrics fontMetrics;
        private String text;

        private Cell(String text) {
            this.text = text;
        }

        public void setPaints(TextPaint textPaint, Paint backgroundPaint,
                              Paint borderPaint, Paint.FontMetrics fontMetrics) {
            this.textPaint = textPaint;
            this.backgroundPaint = backgroundPaint;
            this.borderPaint = borderPaint;
            this.fontMetrics = fontMetrics;
        }

        public void setBounds(RectF bounds) {
            this.bounds = bounds;
            innerBounds = new RectF();
            // The border rectangle is inset by half the stroke width so the stroke, centered on
            // this edge, stays inside the box and its clip.
            innerBounds.set(this.bounds.left + borderWidth / 2, this.bounds.top
                    + borderWidth / 2, this.bounds.right - borderWidth / 2
                    , this.bounds.bottom - borderWidth / 2);
        }

        public float measureWidth() {
            // Desired width of the text on one line, so tags never wrap inside a cell.
            float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
            float paddingWidth = paddingLeft + paddingRight;
            // Example: text 50 wide with 6+6 padding gives 62; text 10 wide gives 22, which is
            // then raised to the minimum width.
            return Math.max(textWidth + paddingWidth, minWidth);
        }

        public float measureHeight() {
            // This local reads fresh metrics from the shared paint instead of the stored snapshot.
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            double textHeight = Math
                    .ceil(fontMetrics.descent - fontMetrics.ascent);
            float paddingHeight = paddingTop + paddingBottom;
            // Example: a text height of 19 plus 5+5 padding gives 29, raised to a minimum height
            // of 32.
            return Math.max((float) (textHeight + paddingHeight), minHeight);
        }

        public void draw(Canvas canvas) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
            canvas.drawRoundRect(innerBounds, cornerRadius, cornerRadius, borderPaint);
            // Baseline that centers the font's full top-to-bottom extent in the box: with box top
            // 0, bottom 40, metrics top -20 and bottom 5, (40+0-5+20) >> 1 = 27, so the glyph area
            // spans 7 to 32.
            int textTop = (int) (bounds.bottom + bounds.top
                    - fontMetrics.bottom - fontMetrics.top) >> 1;
            // Center alignment makes drawText's x the text's midpoint, so bounds.centerX() centers
            // it horizontally.
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(this.text, bounds.centerX(), textTop, textPaint);
        }

        public RectF getBounds() {
            return bounds;
        }

    }
}
