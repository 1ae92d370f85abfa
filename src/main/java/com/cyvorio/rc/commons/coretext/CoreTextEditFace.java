/*
 * Draws an editable text box inside a text layout. It fills a rounded rectangle or a circle behind
 * the box, outlines the box while it has focus, and tints the text by focus state. All three
 * drawing overrides read editable.hasFocus() at draw time, so a focus change shows on the next
 * draw. The setters only store values that later draws read. The two shape methods share one
 * RectF, and each rewrites it before drawing.
 */
package com.cyvorio.rc.commons.coretext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.EditFace;

public class CoreTextEditFace extends EditFace {

    /**
     * Shape used for both the background and the focus outline. Only RECT uses cornerRadius, and
     * any other value, including null, takes the circle branch.
     */
    public enum Style {
        RECT,
        CIRCLE
    }

    private ICYEditable editable;

    private int cornerRadius = Const.DP * 5;
    private Style style = Style.RECT;
    /**
     * Both text colors start at the Integer.MAX_VALUE sentinel, so a draw leaves the text color
     * untouched until a setter is called.
     */
    private int unfocusedTextColor = Integer.MAX_VALUE;
    private int focusedTextColor = Integer.MAX_VALUE;
    /**
     * Used only while unfocused, because the focused background is always opaque white.
     */
    private int fillColor = 0xffe1e9f2;
    private int strokeColor = 0xff44cdfc;
    private int strokeWidth = Const.DP;

    /**
     * Scratch rectangle shared by c and b. Each sets it from the clip bounds before use, so
     * nothing carries over between calls.
     */
    private RectF bounds = new RectF();

    public CoreTextEditFace(TextEnv textEnv, ICYEditable editable, Style style) {
        super(textEnv, editable);
        this.editable = editable;
        this.style = style;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setUnfocusedTextColor(int color) {
        unfocusedTextColor = color;
    }

    public void setFocusedTextColor(int color) {
        focusedTextColor = color;
    }

    /**
     * Picks the color before delegating, so the superclass draws the text with it.
     */
    @Override
    protected void a(Canvas canvas, String text, Rect textRect, Rect clipRect, boolean prepareDraw) {
        // Integer.MAX_VALUE means no custom text color was set
        int textColor = editable.hasFocus() ? focusedTextColor : unfocusedTextColor;
        if (textColor != Integer.MAX_VALUE) {
            b().setColor(textColor);
        }
        super.a(canvas, text, textRect, clipRect, prepareDraw);
    }

    @Override
    protected void c(Canvas canvas, Rect initClipBounds, Rect editRect) {
        // Background is only drawn when b.isEditable() holds; otherwise nothing is painted here.
        if (b.isEditable()) {
            g.setStyle(Paint.Style.FILL);
            bounds.set(initClipBounds);
            // 背景
            if (editable.hasFocus()) {
                // Focused fill is fixed white and ignores fillColor.
                g.setColor(0xffffffff);
            } else {
                g.setColor(fillColor);
            }
            if (style == Style.RECT) {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, g);
            } else {
                // Circle fits the shorter side less Const.DP, e.g. a 40x30 box with Const.DP 2 gives
                // radius (30-2)/2 = 14.
                float radius = (bounds.width() > bounds.height() ? bounds.height() : bounds.width()) - Const.DP;
                radius /= 2;
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, g);
            }
        }
    }

    /**
     * Draws the outline only when the box is editable and focused. Otherwise the shape is left
     * without a border.
     */
    @Override
    protected void b(Canvas canvas, Rect initClipBounds, Rect editRect) {
        if (b.isEditable()) {
            if (editable.hasFocus()) {
                // 边界
                f.setStrokeWidth(strokeWidth);
                f.setColor(strokeColor);
                f.setStyle(Paint.Style.STROKE);
                // Only the left and bottom edges are inset by half the stroke. For example,
                // strokeWidth 4 on clip (0,0,100,40) gives bounds (2,0,100,38).
                bounds.set(initClipBounds.left + f.getStrokeWidth()/2, initClipBounds.top, initClipBounds.right, initClipBounds.bottom - f.getStrokeWidth()/2);
                if (style == Style.RECT) {
                    canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, f);
                } else {
                    float radius = (bounds.width() > bounds.height() ? bounds.height() : bounds.width()) - Const.DP;
                    radius /= 2;
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, f);
                }
            }
        }
    }
}
