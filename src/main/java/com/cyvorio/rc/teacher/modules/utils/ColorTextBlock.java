/*
 * Subclass of the shared ColorTextBlock whose only addition is getWord, which exposes the
 * inherited word field to outside callers.
 */
package com.cyvorio.rc.teacher.modules.utils;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYTextBlock;

/**
 * 可设置颜色的TextBlock，可取出它的文字
 */
public class ColorTextBlock extends com.cyvorio.rc.commons.player.utils.ColorTextBlock {

    public ColorTextBlock(TextEnv env, String content) {
        super(env, content);
    }

    public CYTextBlock.Word getWord() {
        return word;
    }
}
