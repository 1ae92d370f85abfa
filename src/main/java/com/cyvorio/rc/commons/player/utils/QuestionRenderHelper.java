/*
 * Colors characters of a QuestionTextView to mark a passage. highlightText resets every
 * ColorTextBlock on the page, joins their words into one string and finds the passage in it; when
 * isRight is true, each marking-state character colors one non-punctuation character from that
 * point through colorForState. findBlockAt maps character offsets to blocks.
 */
package com.cyvorio.rc.commons.player.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.cyvorio.base.coretext.QuestionTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目渲染帮助类
 *
 */
public class QuestionRenderHelper {

    /**
     * 高亮文本
     * @param view
     * @param text
     * @param isRight
     * @param markingStates
     */
    public static void highlightText(QuestionTextView view, String text, boolean isRight, String markingStates) {
        // Returns without change when any input is missing or markingStates is empty.
        if(view == null || view.getPageBlock() == null || text == null || TextUtils.isEmpty(markingStates)) {
            return;
        }

        CYPageBlock pageBlock = view.getPageBlock();
        List<CYBlock> blocks = pageBlock.getBlocks();
        StringBuffer textBuffer = new StringBuffer();
        List<ColorTextBlock> words = new ArrayList<ColorTextBlock>();
        int startIndex = 0;

        //收集基础显示元素
        if(blocks != null) {
            for(int i=0; i<blocks.size(); i++) {
                CYBlock block = blocks.get(i);
                if(block instanceof ColorTextBlock) {
                    ColorTextBlock textBlock = (ColorTextBlock)block;
                    if(textBlock.getWord() != null && textBlock.getWord().word != null) {
                        textBuffer.append(textBlock.getWord().word);
                    }
                    // Every block is reset before the search, so earlier colors are cleared even
                    // when the passage is not found.
                    textBlock.resetColor();
                    words.add(textBlock);
                }
            }
        }

        //计算高亮的起始位置
        startIndex = textBuffer.toString().indexOf(text.replaceAll("\n", "").replaceAll("\r", ""));

        // The passage is matched with line breaks removed; -1 means it does not occur in the
        // joined page text.
        if(startIndex == -1) {
            return;
        }

        //找到起始Block
        ColorTextBlock startBlock = findBlockAt(startIndex, words);
        // A null start block makes blockIndex words.size(), which gives an empty target list.
        int blockIndex = startBlock == null ? words.size() : words.indexOf(startBlock);

        //找到所有需要高亮的Block
        List<ColorTextBlock> targets = words.subList(blockIndex, words.size());

        // When isRight is false, the blocks keep the default color set above.
        if(isRight) {//高亮单个字
            //过滤掉只有标点的Block
            List<ColorTextBlock> result = new ArrayList<ColorTextBlock>();
            for(int i=0; i<targets.size(); i++) {
                CYTextBlock.Word word = targets.get(i).getWord();
                // Blocks whose word is empty after trimming and removing punctuation are skipped,
                // so states count only real characters.
                if(word != null && word.word != null && !TextUtils.isEmpty(word.word.trim().replaceAll("\\p{P}", ""))) {
                    result.add(targets.get(i));
                }
            }
            //单个高亮,使用标记状态
            char[] charArray = markingStates.toCharArray();

            for(int j=0; j<charArray.length; j++) {
                int color = colorForState(String.valueOf(charArray[j]));
                // State j colors the block holding the j-th character of result; a two-character
                // block is hit by two states and keeps the later one's color.
                ColorTextBlock block = findBlockAt(j, result);
                if (block != null) {
                    block.setColor(color);
                }
            }
        }

        //刷新view
        pageBlock.postInvalidate();
    }

    private static ColorTextBlock findBlockAt(int index, List<ColorTextBlock> blocks) {
        // Subtracts each word's length until index goes negative; with words "ab", "c", "de" and
        // index 3, it returns "de". Blocks without a word are skipped, and null means index lies
        // past the end.
        for(int i=0; i<blocks.size(); i++) {
            ColorTextBlock block = blocks.get(i);
            if(block.getWord() == null || block.getWord().word==null) {
                continue;
            }
            index = index - block.getWord().word.length();
            if(index < 0) {
                return block;
            }
        }
        return null;
    }
    
    /**
     * "0" gives #262626, the same as the default block color, "1" gives #00b0ff, and any other
     * state gives #fd5464.
     */
    public static int colorForState(String state) {
    	if(TextUtils.equals(state, "0")) {
    		return Color.parseColor("#262626");
    	}else if(TextUtils.equals(state, "1")) {
    		return Color.parseColor("#00b0ff");
    	}
    	return Color.parseColor("#fd5464");
    }
}
