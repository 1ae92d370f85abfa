/*
 * Abstract page layout that keeps the TextEnv given at construction; subclasses implement
 * layoutPages to return the laid-out page blocks.
 */
package com.solsabex.coretext.layout;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYPageBlock;

import java.util.List;

/**
 * 把块排成页
 */
public abstract class CYLayout {

    private final TextEnv textEnv;

    public CYLayout(TextEnv textEnv) {
        this.textEnv = textEnv;
    }

    public TextEnv getTextEnv() {
        return textEnv;
    }

    public abstract List<CYPageBlock> layoutPages();
}
