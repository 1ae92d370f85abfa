/*
 * Base node of the text layout tree. Each block has a content size, padding on four sides,
 * horizontal margins, a style, a parent, an optional previous block and lazily created children of
 * type T. Its full size is content plus padding, and x and lineY place it in page coordinates.
 * Drawing goes down the tree child by child, and invalidation goes up to the shared TextEnv.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solsabex.coretext.TextEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 排版的基本块：内容尺寸加内边距为块的尺寸，x 与 lineY 为块在页面中的位置
 */
public class CYBlock<T extends CYBlock> {

    private final TextEnv textEnv;
    private int x;
    private int lineY;
    private int width;
    private int height;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int marginLeft, marginRight;
    private CYStyle style;
    private CYBlock parent;
    private CYBlock prevBlock;
    /**
     * Stays null until the first addChild, so getChildren can return null.
     */
    private List<T> children;
    /**
     * One Rect is reused by every getBlockRect call; copy it before keeping it, because the next
     * call overwrites it.
     */
    private final Rect blockRect = new Rect();

    public CYBlock(TextEnv textEnv) {
        this.textEnv = textEnv;
    }

    public TextEnv getTextEnv() {
        return textEnv;
    }

    public int getContentWidth() {
        return width;
    }

    public int getContentHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return getContentWidth() + paddingLeft + paddingRight;
    }

    public int getHeight() {
        return getContentHeight() + paddingTop + paddingBottom;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getLineY() {
        return lineY;
    }

    public void setLineY(int lineY) {
        this.lineY = lineY;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setMargin(int left, int right) {
        marginLeft = left;
        marginRight = right;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public CYStyle getStyle() {
        return style;
    }

    public void setStyle(CYStyle style) {
        this.style = style;
    }

    /** 所在段落的样式 */
    public CYStyle getParagraphStyle() {
        return style;
    }

    public CYBlock getParent() {
        return parent;
    }

    public void setParent(CYBlock parent) {
        this.parent = parent;
    }

    public CYBlock getPrevBlock() {
        return prevBlock;
    }

    public void setPrevBlock(CYBlock prevBlock) {
        this.prevBlock = prevBlock;
    }

    public List<T> getChildren() {
        return children;
    }

    public void addChild(T child) {
        if (children == null) {
            children = new ArrayList<T>();
        }
        // Only the parent field is set; a child added to a second block keeps just the later
        // parent.
        child.setParent(this);
        children.add(child);
    }

    public boolean isValid() {
        return true;
    }

    /** 块在页面中占的矩形 */
    public Rect getBlockRect() {
        // Margins are left out. Example: x 10, lineY 20, content 50 by 30 and padding 4 on every
        // side give (10, 20, 68, 58).
        blockRect.set(x, lineY, x + getWidth(), lineY + getHeight());
        return blockRect;
    }

    /** 所用的文字画笔：段落样式的字号与颜色优先 */
    public Paint getTextPaint() {
        // Works on a fresh copy of the environment paint, so the changes below never reach the
        // shared paint. A text size of 0 or less, or a color of -1, counts as unset.
        Paint paint = new Paint(textEnv.getPaint());
        CYStyle paragraph = getParagraphStyle();
        if (paragraph != null && paragraph.getTextSize() > 0) {
            paint.setTextSize(paragraph.getTextSize());
        }
        if (paragraph != null && paragraph.getTextColor() != -1) {
            paint.setColor(paragraph.getTextColor());
        }
        return paint;
    }

    public void draw(Canvas canvas) {
        if (children != null) {
            for (T child : children) {
                child.draw(canvas);
            }
        }
    }

    public boolean onTouchEvent(int action, float touchX, float touchY) {
        return false;
    }

    public void postInvalidate() {
        // Routed through the TextEnv, which for a CYSinglePageView builder posts a redraw of the
        // view.
        textEnv.invalidate();
    }
}
