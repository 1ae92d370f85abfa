/*
 * Parses and styles exactly as ParagraphBlock, adding nothing of its own.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;

/**
 * 连线题的段落块
 */
public class MatchBlock extends ParagraphBlock {
    public MatchBlock(TextEnv textEnv, String data) {
        super(textEnv, data);
    }
}
