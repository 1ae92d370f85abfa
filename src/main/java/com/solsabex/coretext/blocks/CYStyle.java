/*
 * Holds one named style's settings as mutable fields with defaults, while the name and the
 * paragraph flag are fixed at construction.
 */
package com.solsabex.coretext.blocks;

/**
 * 块的样式：名字、水平对齐、字号、颜色、段后间距。字号与颜色为 -1 时沿用 TextEnv 的设置。
 */
public class CYStyle {

    private final String styleName;
    private final boolean paragraphStyle;
    /**
     * Left alignment stays the default until setHorizontalAlign replaces it.
     */
    private CYHorizontalAlign align = CYHorizontalAlign.LEFT;
    private int textSize = -1;
    private int textColor = -1;
    /**
     * Starts at 0, so a style adds no space after a block unless set.
     */
    private int marginBottom;

    public CYStyle(String styleName, boolean paragraphStyle) {
        this.styleName = styleName;
        this.paragraphStyle = paragraphStyle;
    }

    /**
     * Returns the same name as getStyleName; both read styleName.
     */
    public String getStyle() {
        return styleName;
    }

    public String getStyleName() {
        return styleName;
    }

    /**
     * Fixed at construction; no setter changes it.
     */
    public boolean isParagraphStyle() {
        return paragraphStyle;
    }

    public CYHorizontalAlign getHorizontalAlign() {
        return align;
    }

    /** 水平对齐 */
    public void setHorizontalAlign(CYHorizontalAlign align) {
        this.align = align;
    }

    public int getTextSize() {
        return textSize;
    }

    /** 字号 */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    /** 段后间距 */
    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }
}
