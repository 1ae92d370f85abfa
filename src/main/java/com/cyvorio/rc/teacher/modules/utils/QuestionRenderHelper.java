/*
 * Colors the words of a rendered question so that a given passage can be found and each of its
 * words marked by status. highlightText joins the text of every ColorTextBlock on the page, resets
 * their colors, locates the passage by character offset, and uses findBlockAt to map character
 * offsets back to blocks. colorForStatus turns each status character into a color before the page
 * is redrawn.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.cyvorio.base.coretext.QuestionTextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionRenderHelper {

    /**
     * Returns without change for a missing view, page or passage, or an empty mark string. Line
     * breaks are stripped from the passage before the search, but not from the joined page text.
     */
    public static void highlightText(QuestionTextView tv, String highlightText, boolean isSubject, String markStr) {
        if (tv == null || tv.getPageBlock() == null || highlightText == null || TextUtils.isEmpty(markStr)) {
            return;
        }
        CYPageBlock pageBlock = tv.getPageBlock();
        List<CYBlock> blocks = pageBlock.getBlocks();
        StringBuffer bodyBuffer = new StringBuffer();
        List<ColorTextBlock> blockList = new ArrayList<>();
        if (blocks != null) {
            for (int i = 0; i < blocks.size(); i++) {
                if (blocks.get(i) instanceof ColorTextBlock) {
                    ColorTextBlock block = (ColorTextBlock) blocks.get(i);
                    if (block.getWord() != null && block.getWord().word != null) {
                        bodyBuffer.append(block.getWord().word);
                    }
                    block.resetColor();
                    blockList.add(block);
                }
            }
        }
        int markIndex = bodyBuffer.toString().indexOf(highlightText.replaceAll("\n", "").replaceAll("\r", ""));
        if (markIndex == -1) {
            return;
        }
        // blocks from the one holding the start of the match to the end
        ColorTextBlock startBlock = findBlockAt(markIndex, blockList);
        List<ColorTextBlock> markBlocks = blockList.subList(startBlock == null ? blockList.size() : blockList.indexOf(startBlock), blockList.size());
        if (isSubject) {
            // only blocks with text other than punctuation take a mark
            List<ColorTextBlock> wordBlocks = new ArrayList<>();
            for (int i = 0; i < markBlocks.size(); i++) {
                CYTextBlock.Word word = markBlocks.get(i).getWord();
                if (word != null && word.word != null && !TextUtils.isEmpty(word.word.trim().replaceAll("\\p{P}", ""))) {
                    wordBlocks.add(markBlocks.get(i));
                }
            }
            char[] marks = markStr.toCharArray();
            // Each mark character is applied at character offset i within the joined text of
            // wordBlocks, so mark i lands on block i when every earlier word block holds one
            // character. With blocks "ab" and "c", marks 0 and 1 both color "ab" and mark 2 colors
            // "c".
            for (int i = 0; i < marks.length; i++) {
                int color = colorForStatus(String.valueOf(marks[i]));
                ColorTextBlock block = findBlockAt(i, wordBlocks);
                if (block != null) {
                    block.setColor(color);
                }
            }
        }
        pageBlock.postInvalidate();

    }

    /**
     * Walks the blocks subtracting each word's length and returns the block whose text covers the
     * offset. For words "The" and "cat", offset 4 gives 1 and then -2, so "cat" is returned.
     * Blocks without text are skipped, and an offset at or past the total length returns null.
     */
    private static ColorTextBlock findBlockAt(int offset, List<ColorTextBlock> blocks) {
        for (int i = 0; i < blocks.size(); i++) {
            ColorTextBlock block = blocks.get(i);
            if (block.getWord() != null && block.getWord().word != null) {
                offset -= block.getWord().word.length();
                if (offset < 0) {
                    return block;
                }
            }
        }
        return null;
    }

    /**
     * Status "0" maps to near-black, "1" to blue, and any other value, including null, to red.
     */
    public static int colorForStatus(String status) {
        if (TextUtils.equals(status, "0")) {
            return Color.parseColor("#262626");
        } else if (TextUtils.equals(status, "1")) {
            return Color.parseColor("#00b0ff");
        } else {
            return Color.parseColor("#fd5464");
        }
    }
}
