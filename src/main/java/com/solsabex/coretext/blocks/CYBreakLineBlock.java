/*
 * Block with no content that marks a line break; its default size is zero.
 */
package com.solsabex.coretext.blocks;

import com.solsabex.coretext.TextEnv;

/**
 * 换行
 */
public class CYBreakLineBlock extends CYBlock<CYBlock> {
    public CYBreakLineBlock(TextEnv textEnv) {
        super(textEnv);
    }
}
