/*
 * A ColorTextBlock whose color is fixed at construction to the opaque ARGB value 0xfffc645c.
 */
package com.cyvorio.rc.commons.player.utils;

import com.solsabex.coretext.TextEnv;

/**
 * 24点题目中的“=24 ”：用醒目的颜色显示结果
 */
public class TwentyFourPointTextBlock extends ColorTextBlock {

    public TwentyFourPointTextBlock(TextEnv env, String content) {
        super(env, content);
        setColor(0xfffc645c);
    }
}
