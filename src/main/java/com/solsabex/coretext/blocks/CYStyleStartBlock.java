/*
 * Extends CYBlock with one parentStyle reference, which stays null until setParentStyle stores a
 * style.
 */
package com.solsabex.coretext.blocks;

import com.solsabex.coretext.TextEnv;

/**
 * 样式开始：之后的块使用 getStyle() 的样式，直到对应的 CYStyleEndBlock
 */
public class CYStyleStartBlock extends CYBlock<CYBlock> {

    private CYStyle parentStyle;

    public CYStyleStartBlock(TextEnv textEnv) {
        super(textEnv);
    }

    public CYStyle getParentStyle() {
        return parentStyle;
    }

    public void setParentStyle(CYStyle parentStyle) {
        this.parentStyle = parentStyle;
    }
}
