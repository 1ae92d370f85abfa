/*
 * Parses a paragraph-start block's JSON once in the constructor and turns its style name,
 * alignment and margin into a new CYStyle on each getStyle call.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYHorizontalAlign;
import com.solsabex.coretext.blocks.CYStyle;
import com.solsabex.coretext.blocks.CYStyleStartBlock;
import com.solsabex.coretext.utils.Const;

import org.json.JSONObject;

/**
 * 段落开始 #{"type":"para_begin","style":"math_text","align":"left","margin":24}#：
 * content 为样式名，子类按样式名调整 getStyle()
 */
public class ParagraphBlock extends CYStyleStartBlock {

    protected String content;
    private String align;
    private int margin;

    public ParagraphBlock(TextEnv textEnv, String data) {
        super(textEnv);
        JSONObject json = DefaultBlockBuilder.parseData(data);
        // optString yields "" and optInt yields 0 for missing keys, so a bare block gets an empty
        // style name and no bottom margin.
        content = json.optString("style");
        align = json.optString("align");
        margin = json.optInt("margin");
    }

    @Override
    public CYStyle getStyle() {
        CYStyle style = new CYStyle(content, true);
        // Only "center" and "right" change the alignment; any other value, including "left" or "",
        // keeps CYStyle's default.
        if ("center".equals(align)) {
            style.setHorizontalAlign(CYHorizontalAlign.CENTER);
        } else if ("right".equals(align)) {
            style.setHorizontalAlign(CYHorizontalAlign.RIGHT);
        }
        style.setMarginBottom(margin * Const.DP);
        return style;
    }
}
