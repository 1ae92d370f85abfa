/*
 * Builds an editable fill-in blank from its block data: id becomes the tab id, and size and class
 * are kept as strings. Width comes from the numeric size in dp, widened to fit the entered text
 * plus 8dp, and height from the text font plus 4dp. The edit face is created in the constructor
 * through an overridable factory.
 */
package com.cyvorio.base.coretext;

import android.graphics.Paint;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYEditBlock;
import com.solsabex.coretext.blocks.CYEditFace;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;

import org.json.JSONObject;

/**
 * 填空 #{"type":"blank","id":1,"class":"fillin","size":26}#：id 为 tabId，数字 size 为宽度(dp)，
 * 填入的文字更宽时随之变宽
 */
public class BlankBlock extends CYEditBlock {

    private static final int DEFAULT_SIZE = 60;

    private final String content;
    private final String size;
    private final String blankClass;
    private boolean stroke;

    public BlankBlock(TextEnv textEnv, String data) {
        super(textEnv);
        this.content = data;
        JSONObject json = DefaultBlockBuilder.parseData(data);
        setTabId(json.optInt("id"));
        // Kept as a trimmed string; a missing key gives an empty string, which later falls back to
        // DEFAULT_SIZE.
        size = json.optString("size").trim();
        blankClass = json.optString("class");
        // createEditFace runs inside the constructor, so a subclass override sees the subclass's
        // own fields still unset.
        setEditFace(createEditFace(textEnv, this));
        setMargin(Const.DP * 2, Const.DP * 2);
    }

    /** 外观，子类可按填空的数据选择 */
    protected CYEditFace createEditFace(TextEnv textEnv, ICYEditable editable) {
        return new EditFace(textEnv, editable);
    }

    /** 填空的数据 */
    public String getContent() {
        return content;
    }

    public String getSize() {
        return size;
    }

    public String getBlankClass() {
        return blankClass;
    }

    public int getTextLength() {
        String text = getText();
        return text == null ? 0 : text.length();
    }

    public boolean isStroke() {
        return stroke;
    }

    public void setStroke(boolean stroke) {
        this.stroke = stroke;
    }

    @Override
    public int getContentWidth() {
        int width;
        try {
            // A size of 26 at DP 3 gives 78 px; a non-numeric or empty size uses 60dp.
            width = Integer.parseInt(size) * Const.DP;
        } catch (NumberFormatException e) {
            width = DEFAULT_SIZE * Const.DP;
        }
        String text = getText();
        if (text != null) {
            // Text 100 px wide at DP 3 gives 124 px, so the blank grows past the 78 px of size 26.
            width = Math.max(width, (int) Math.ceil(getTextPaint().measureText(text)) + 8 * Const.DP);
        }
        return width;
    }

    @Override
    public int getContentHeight() {
        Paint.FontMetricsInt fm = getTextPaint().getFontMetricsInt();
        return fm.descent - fm.ascent + 4 * Const.DP;
    }
}
