/*
 * Paints an edit block in three steps: the background hook, then a border colored by focus, then
 * the text centered in the block, drawn only when non-empty. The background step does nothing
 * here, and all three steps are protected so subclasses can replace them.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;

/**
 * 编辑块的外观：背景(c)、边框(b)、文字(a)。f 为边框画笔，g 为背景画笔。
 */
public class CYEditFace {

    protected final TextEnv b;
    protected final ICYEditable editable;
    protected final Paint f = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint g = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint;
    private final Rect textRect = new Rect();

    public CYEditFace(TextEnv textEnv, ICYEditable editable) {
        this.b = textEnv;
        this.editable = editable;
        // The environment paint is copied once here, so later changes to it do not reach this
        // face; only the color is reset on each draw.
        this.textPaint = new Paint(textEnv.getPaint());
    }

    /** 文字画笔 */
    public Paint b() {
        return textPaint;
    }

    public void draw(Canvas canvas, Rect editRect) {
        Rect bounds = new Rect(editRect);
        c(canvas, bounds, editRect);
        b(canvas, bounds, editRect);
        String text = editable.getText();
        if (text != null && text.length() > 0) {
            textPaint.setColor(textColor());
            textRect.set(editRect);
            a(canvas, text, textRect, bounds, true);
        }
    }

    /** 编辑块设置的颜色，其次为编辑项的颜色，再次为 TextEnv 的颜色 */
    private int textColor() {
        if (editable instanceof CYEditBlock && ((CYEditBlock) editable).getTextColor() != -1) {
            return ((CYEditBlock) editable).getTextColor();
        }
        EditableValue value = b.getEditableValue(editable.getTabId());
        return value != null && value.getColor() != -1 ? value.getColor() : b.getTextColor();
    }

    /** 画文字：在 textRect 中居中 */
    protected void a(Canvas canvas, String text, Rect textRect, Rect clipRect, boolean prepareDraw) {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        float x = textRect.centerX() - textPaint.measureText(text) / 2;
        // Baseline for vertical centering: with a center of 50, ascent -30 and descent 8, y is 50
        // + 11 = 61.
        float y = textRect.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, x, y, textPaint);
    }

    /** 画边框 */
    protected void b(Canvas canvas, Rect initClipBounds, Rect editRect) {
        f.setStyle(Paint.Style.STROKE);
        f.setStrokeWidth(Const.DP);
        // The stroke width is Const.DP, and the color depends only on focus.
        f.setColor(editable.hasFocus() ? 0xff44cdfc : 0xffb0b0b0);
        canvas.drawRect(initClipBounds, f);
    }

    /** 画背景 */
    protected void c(Canvas canvas, Rect initClipBounds, Rect editRect) {
    }
}
