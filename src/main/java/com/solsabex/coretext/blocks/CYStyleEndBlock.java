/*
 * Carries no fields or behavior beyond CYBlock; only its type marks the end.
 */
package com.solsabex.coretext.blocks;

import com.solsabex.coretext.TextEnv;

/**
 * 样式结束
 */
public class CYStyleEndBlock extends CYBlock<CYBlock> {
    public CYStyleEndBlock(TextEnv textEnv) {
        super(textEnv);
    }
}
