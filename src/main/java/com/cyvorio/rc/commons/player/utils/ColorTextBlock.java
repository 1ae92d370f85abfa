/*
 * Text block that draws its characters and pinyin in a settable color, 0xff262626 by default, and
 * widens spacing around characters that carry pinyin. Child blocks built when a block is split
 * start at the default color, and QuestionRenderHelper recolors these blocks to mark text.
 */
package com.cyvorio.rc.commons.player.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYStyle;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.TextBlock;

/**
 * 可设置颜色的TextBlock
 *
 */
public class ColorTextBlock extends TextBlock {
    private int mColor = 0xff262626;
    
    public ColorTextBlock(TextEnv env, String content) {
        super(env, content);
    }

    /** 拆分后本块的字（含拼音），未拆分时为null */
    public Word getWord() {
        return word;
    }
    
    @Override
    public int getMarginLeft() {
    	if(word != null && !TextUtils.isEmpty(word.pinyin) && super.getMarginLeft() == 0) {        		
    		return 5 * Const.DP_1;
    	}else if(word != null && !TextUtils.isEmpty(word.pinyin) && super.getMarginLeft() != 0) {
    		// With pinyin, a left margin of 0 becomes 5 * Const.DP_1, while a nonzero margin gets
    		// 25 * Const.DP_1 added.
    		return super.getMarginLeft() + 5 * 5 * Const.DP_1;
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
    
    @Override
    public int getContentWidth() {
    	CYStyle style = getParagraphStyle();
    	// The four poem paragraph styles get a fixed content width of UIUtils.dip2px(25), whatever
    	// the text.
    	if(style != null && ("chinese_recite_pinyin_poem".equals(style.getStyle()) || "chinese_recite_poem".equals(style.getStyle())
    			|| "chinese_read_pinyin_poem".equals(style.getStyle()) ||"chinese_read_poem".equals(style.getStyle()))) {
    		return UIUtils.dip2px(25);
    	}
    	
    	return super.getContentWidth();    	
    }
    
    /**
     * 设置颜色
     * @param color
     */
    public void setColor(int color) {
        mColor = color;
    }

    /**
     * 重置颜色
     */
    public void resetColor() {
        mColor = 0xff262626;
    }
    
    @Override
    protected void drawPinyin(Canvas canvas, String pinyin, float x, float y, Paint paint) {
        // The passed paint is changed and keeps this block's color after the call.
        paint.setColor(mColor);
        super.drawPinyin(canvas, pinyin, x, y, paint);
    }
    
    @Override
    protected void drawText(Canvas canvas, String text,
    		float x, float y, Paint paint) {
    	paint.setColor(mColor);
    	super.drawText(canvas, text, x, y, paint);
    }

	@Override
	protected ColorTextBlock buildChildBlock(TextEnv env,
			Paint textPaint, Paint pinyinPaint, CYTextBlock.Word word) {
		// The cast requires the parent to build ColorTextBlock children; any other type throws
		// ClassCastException.
		ColorTextBlock childBlock = (ColorTextBlock) super.buildChildBlock(env, textPaint, pinyinPaint, word);
		childBlock.setColor(0xff262626);
		return childBlock;
	}
}
