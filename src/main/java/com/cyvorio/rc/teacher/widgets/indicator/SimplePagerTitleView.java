/*
 * A centered, single-line text title that switches between two colors on select and deselect. It
 * reports its text bounds for wrap-content indicators.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;

/**
 * 文字标题：选中时用选中色，否则用普通色；内容范围即文字范围
 */
public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {

    /**
     * Both colors start at 0, which is fully transparent, until they are set.
     */
    protected int selectedColor;
    protected int normalColor;

    public SimplePagerTitleView(Context context) {
        this(context, null);
    }

    public SimplePagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Default side padding is applied only when the view is built in code, so XML-inflated
        // titles keep their own padding.
        if (attrs == null) {
            int padding = UIUtils.dip2px(context, 10f);
            setPadding(padding, 0, padding, 0);
        }
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    /**
     * Swipe callbacks do nothing here. Subclasses blend the colors.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    private int getTextWidth() {
        Rect bound = new Rect();
        // Tight glyph bounds of the current text, as drawn by this view's paint.
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        return bound.width();
    }

    private float getTextHeight() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        // The full font height from the metrics, the same for any text in this font.
        return metrics.bottom - metrics.top;
    }

    @Override
    public int getContentLeft() {
        // Assumes the text is centered in the view: left 200, width 120 and text width 60 give 230
        // to 290.
        return getLeft() + getWidth() / 2 - getTextWidth() / 2;
    }

    @Override
    public int getContentTop() {
        // A height of 48 and a font height of 20 give 14 to 34.
        return (int) (getHeight() / 2 - getTextHeight() / 2);
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + getTextWidth() / 2;
    }

    @Override
    public int getContentBottom() {
        return (int) (getHeight() / 2 + getTextHeight() / 2);
    }
}
