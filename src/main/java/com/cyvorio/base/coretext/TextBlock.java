/*
 * Passes its environment and content straight to CYTextBlock, adding nothing of its own.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYTextBlock;

/**
 * 题目文字块
 */
public class TextBlock extends CYTextBlock {
    public TextBlock(TextEnv textEnv, String content) {
        super(textEnv, content);
    }
}
