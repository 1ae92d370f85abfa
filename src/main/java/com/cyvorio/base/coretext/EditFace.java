/*
 * Draws a blank's text through CYEditFace and, for a BlankBlock whose isStroke() is true, adds a
 * 2dp-wide diagonal line from lower left to upper right across the text.
 */
package com.cyvorio.base.coretext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYEditFace;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;

/**
 * 填空的外观
 */
public class EditFace extends CYEditFace {
    public EditFace(TextEnv textEnv, ICYEditable editable) {
        super(textEnv, editable);
    }

    /** 画文字；划掉的格 (竖式里按 /) 在字上画一道斜线 */
    @Override
    protected void a(Canvas canvas, String text, Rect textRect, Rect clipRect, boolean prepareDraw) {
        super.a(canvas, text, textRect, clipRect, prepareDraw);
        if (editable instanceof BlankBlock && ((BlankBlock) editable).isStroke()) {
            Paint paint = b();
            // The line reaches 2dp past each end of the text and stays 3dp inside the text rect at
            // top and bottom. With Const.DP = 2 and text 20px wide, half is 10 + 4 = 14, so the
            // line spans 28px.
            float half = paint.measureText(text) / 2 + Const.DP * 2;
            paint.setStrokeWidth(Const.DP * 2);
            canvas.drawLine(textRect.centerX() - half, textRect.bottom - Const.DP * 3,
                    textRect.centerX() + half, textRect.top + Const.DP * 3, paint);
        }
    }
}
