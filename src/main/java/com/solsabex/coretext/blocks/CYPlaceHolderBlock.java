/*
 * Adds to CYBlock only an alignment mode, kept in alignStyle; a new block starts as Style_Normal
 * and changes only through setAlignStyle.
 */
package com.solsabex.coretext.blocks;

import com.solsabex.coretext.TextEnv;

/**
 * 占位块（图片、音频、填空等）。Style_MONOPOLY 独占一行，其它的随文字排在行内。
 */
public class CYPlaceHolderBlock extends CYBlock<CYBlock> {

    public enum AlignStyle {
        Style_Normal,
        Style_MONOPOLY
    }

    private AlignStyle alignStyle = AlignStyle.Style_Normal;

    public CYPlaceHolderBlock(TextEnv textEnv) {
        super(textEnv);
    }

    public AlignStyle getAlignStyle() {
        return alignStyle;
    }

    public void setAlignStyle(AlignStyle alignStyle) {
        this.alignStyle = alignStyle;
    }
}
