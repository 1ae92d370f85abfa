/*
 * Text block that indents the first block of each line and pads characters that carry pinyin by 5
 * * Const.DP_1 on each side.
 */
package com.cyvorio.rc.commons.player.utils;

import android.text.TextUtils;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBreakLineBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.ParagraphBlock;

public class GradedTextBlock extends CYTextBlock {
    public GradedTextBlock(TextEnv env, String content) {
        super(env, content);
    }

    @Override
    public int getMarginLeft() {
    	if(getPrevBlock() == null || getPrevBlock() instanceof ParagraphBlock
    			|| getPrevBlock() instanceof CYBreakLineBlock) {
    		// Checked before the pinyin case, so a line-starting block gets only this indent:
    		// twice its width plus UIUtils.dip2px(10); with width 40 and 30 from dip2px, that is
    		// 140.
    		return (getWidth()+UIUtils.dip2px(10))*2;
    	}
    	if(word != null && !TextUtils.isEmpty(word.pinyin)) {        		
    		return 5 * Const.DP_1;
    	}
    	return super.getMarginLeft();
    }

    @Override
    public int getMarginRight() {
    	if(word != null && !TextUtils.isEmpty(word.pinyin)) {        	    			
    		return 5 * Const.DP_1;
    	}
    	return super.getMarginRight();    	        
    }
}
