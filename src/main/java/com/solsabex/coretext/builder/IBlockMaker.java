/*
 * Two entry points: buildBlocks turns a whole text into blocks for a TextEnv, and createTextBlock
 * wraps one string as a text block.
 */
package com.solsabex.coretext.builder;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYTextBlock;

import java.util.List;

/**
 * 把文本解析成块
 */
public interface IBlockMaker {

    List<CYBlock> buildBlocks(TextEnv textEnv, String text);

    CYTextBlock createTextBlock(TextEnv textEnv, String text);
}
