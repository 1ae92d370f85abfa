/*
 * Page root whose children are lines. It flattens the lines into one block list for touch
 * handling, focus and drawing, and skips the lines' own draw.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;

import com.solsabex.coretext.TextEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页：若干行
 */
public class CYPageBlock extends CYBlock<CYLineBlock> {

    public CYPageBlock(TextEnv textEnv) {
        super(textEnv);
    }

    public List<CYLineBlock> getLines() {
        List<CYLineBlock> lines = getChildren();
        // Returns a new empty list when there are no lines, so adding to it does not change the
        // page.
        return lines == null ? new ArrayList<CYLineBlock>() : lines;
    }

    /** 各行中的块 */
    public List<CYBlock> getBlocks() {
        List<CYBlock> blocks = new ArrayList<CYBlock>();
        for (CYLineBlock line : getLines()) {
            if (line.getChildren() != null) {
                blocks.addAll(line.getChildren());
            }
        }
        return blocks;
    }

    /** 各编辑块，按 tabId 出现的顺序 */
    public List<ICYEditable> getEditableList() {
        // Order follows the lines, then the blocks within each line.
        List<ICYEditable> result = new ArrayList<ICYEditable>();
        for (CYBlock block : getBlocks()) {
            if (block instanceof ICYEditable) {
                result.add((ICYEditable) block);
            }
        }
        return result;
    }

    @Override
    public int getContentWidth() {
        return getTextEnv().getSpacing();
    }

    @Override
    public int getContentHeight() {
        int bottom = 0;
        for (CYLineBlock line : getLines()) {
            // Reads each line's lineY as set by updateLineY; lines at 0 and 40 with heights 40 and
            // 50 give 90.
            bottom = Math.max(bottom, line.getLineY() + line.getHeight());
        }
        return bottom;
    }

    @Override
    public void draw(Canvas canvas) {
        for (CYBlock block : getBlocks()) {
            block.draw(canvas);
        }
    }
}
