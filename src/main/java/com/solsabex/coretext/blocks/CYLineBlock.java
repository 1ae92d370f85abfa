/*
 * One laid-out line. Its content width is always the environment's layout width, and its content
 * height is the tallest child's full height. updateLineY places the line at a page y, shifts the
 * blocks right for centered or right alignment, and sets each block's top from the environment's
 * vertical alignment.
 */
package com.solsabex.coretext.blocks;

import com.solsabex.coretext.TextEnv;

import java.util.List;

/**
 * 一行：高度取行内最高的块，块按 TextEnv 的垂直对齐与样式的水平对齐摆放
 */
public class CYLineBlock extends CYBlock<CYBlock> {

    private final CYStyle lineStyle;
    private boolean firstLineInParagraph;
    private boolean finishingLineInParagraph;

    public CYLineBlock(TextEnv textEnv, CYStyle style) {
        super(textEnv);
        this.lineStyle = style;
    }

    public void setIsFirstLineInParagraph(boolean first) {
        this.firstLineInParagraph = first;
    }

    public boolean isFirstLineInParagraph() {
        return firstLineInParagraph;
    }

    public void setIsFinishingLineInParagraph(boolean finishing) {
        this.finishingLineInParagraph = finishing;
        if (finishing && lineStyle != null) {
            // The paragraph's bottom margin becomes this line's bottom padding, which adds space
            // below a paragraph's last line.
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), lineStyle.getMarginBottom());
        }
    }

    public boolean isFinishingLineInParagraph() {
        return finishingLineInParagraph;
    }

    public int getMaxBlockHeightInLine() {
        int max = 0;
        List<CYBlock> children = getChildren();
        if (children != null) {
            for (CYBlock child : children) {
                max = Math.max(max, child.getHeight());
            }
        }
        return max;
    }

    @Override
    public int getContentHeight() {
        return getMaxBlockHeightInLine();
    }

    @Override
    public int getContentWidth() {
        return getTextEnv().getSpacing();
    }

    /** 行内没有有宽度的块 */
    public boolean isEmpty() {
        List<CYBlock> children = getChildren();
        if (children != null) {
            for (CYBlock child : children) {
                if (child.getWidth() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 把行放到页面的 y 处，摆放行内各块 */
    public void updateLineY(int y) {
        setLineY(y);
        List<CYBlock> children = getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        int lineHeight = getMaxBlockHeightInLine();
        int shift = 0;
        CYStyle style = lineStyle;
        if (style != null && style.getHorizontalAlign() != CYHorizontalAlign.LEFT) {
            // The last child is taken as the right edge. Example: spacing 1000 and a last block at
            // x 600, width 200, with no margin leave 200 free, so CENTER shifts by 100 and RIGHT
            // by 200.
            CYBlock last = children.get(children.size() - 1);
            int free = getTextEnv().getSpacing() - (last.getX() + last.getWidth() + last.getMarginRight());
            if (free > 0) {
                shift = style.getHorizontalAlign() == CYHorizontalAlign.CENTER ? free / 2 : free;
            }
        }
        for (CYBlock child : children) {
            int top = y + getPaddingTop();
            TextEnv.Align align = getTextEnv().getAlign();
            if (align == TextEnv.Align.BOTTOM) {
                // Example: with a line height of 40 and a block 30 tall, BOTTOM moves the block
                // down 10, CENTER moves it 5, and any other alignment moves it 0.
                top += lineHeight - child.getHeight();
            } else if (align == TextEnv.Align.CENTER) {
                top += (lineHeight - child.getHeight()) / 2;
            }
            child.setLineY(top);
            if (shift != 0) {
                // x moves from its current value, so each call shifts the blocks again; call this
                // once per layout.
                child.setX(child.getX() + shift);
            }
        }
    }
}
