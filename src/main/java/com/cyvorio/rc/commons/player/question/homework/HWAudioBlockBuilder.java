/*
 * Customises how rich-text markup is turned into blocks. Blank placeholders that occupy a line
 * alone are centred, paragraph starts become BoxEditParagraphBlock, and every other tag falls back
 * to CoreTextBlockBuilder. Text blocks whose word carries pinyin get fixed side margins.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

class HWAudioBlockBuilder extends CoreTextBlockBuilder {

    @Override
    protected <T extends CYBlock> T createBlock(TextEnv textEnv, String tag, String property) {
        if ("blank".equals(tag)) {
            return (T) new BlankBlock(textEnv, property) {
                @Override
                public void setX(int x) {
                    // a block on its own line is centred
                    if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                        x = (getTextEnv().getSpacing() - getWidth()) / 2;
                    }
                    super.setX(x);
                }
            };
        } else if ("para_begin".equals(tag)) {
            return (T) new BoxEditParagraphBlock(textEnv, property);
        }
        return super.createBlock(textEnv, tag, property);
    }
    @Override
    public CYTextBlock createTextBlock(TextEnv env, String word) {
        return new CYTextBlock(env, word) {
            @Override
            public int getMarginLeft() {
                // When there is no word, or the word has no pinyin, the inherited margin is kept;
                // otherwise each side is fixed at 5dp whatever the default would be.
                if (null == word || TextUtils.isEmpty(word.pinyin)) {
                    return super.getMarginLeft();
                }
                return Const.DP_1 * 5;
            }

            @Override
            public int getMarginRight() {
                if (null == word || TextUtils.isEmpty(word.pinyin)) {
                    return super.getMarginRight();
                }
                return Const.DP_1 * 5;
            }


            @Override
            protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
                // Text and pinyin drawing are passed through unchanged to CYTextBlock.
                super.drawText(canvas, text, x, y, paint);
            }

            @Override
            protected void drawPinyin(Canvas canvas, String text, float x, float y, Paint paint) {
                super.drawPinyin(canvas, text, x, y, paint);
            }
        };
    }
}
