/*
 * Text label for one tab in TabPageIndicatorScroll. It restyles its colour and size whenever its
 * selection changes. When it has a positive width cap, it measures itself again at that exact
 * width if its text would be wider. setStyle must run before setSelected, since the selection
 * styling reads the style type that setStyle stores.
 */
package com.cyvorio.rc.teacher.widgets.indicator.indicatorscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TabView extends TextView {

    private TabPageIndicatorScroll.StyleType styleType;
    public int index;
    /**
     * Width cap in pixels; 0 or a negative value turns off capping in onMeasure.
     */
    private int maxWidth;

    public void setStyle(TabPageIndicatorScroll.StyleType type, int maxWidth) {
        styleType = type;
        setMaxTabWidth(maxWidth);
    }

    /**
     * Applies the same styling as setSelected for the current selection state, so a tab that is
     * already selected when added gets the larger size at once.
     */
    private void setMaxTabWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        switch (styleType) {
            case home_school:
                float height = 19;
                float textSize = 15;
                // Selected home_school tabs grow from 15sp to 19sp, and the colour stays white
                // either way.
                if (isSelected()) {
                    textSize = height;
                }
                setTextColor(0xffffffff);
                setTextSize(textSize);

                break;
            case classes:
                // classes tabs are blue when selected and grey otherwise, at 19sp and 15sp
                // respectively.
                setTextColor(isSelected() ? 0xff01affe : 0xffadadad);

                float textSize_cu = 15;
                if (isSelected()) {
                    textSize_cu = 19;
                } else {
                    textSize_cu = 15;
                }

                setTextSize(textSize_cu);
                break;
        }
    }

    public TabView(Context context) {
        this(context, null, 0);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the cap directly without a style type, so setStyle is still needed before any
     * selection.
     */
    public TabView(Context context, int maxWidth) {
        super(context, null, 0);
        this.maxWidth = maxWidth;
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Re-measure if we went beyond our maximum size.
        if (maxWidth > 0 && getMeasuredWidth() > maxWidth) {
            // A second pass with an EXACTLY spec fixes the width at the cap; e.g. text measuring
            // 600px with a 432px cap ends up 432px wide.
            super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The base call runs first, so isSelected() below returns the new state.
        super.setSelected(selected);
        switch (styleType) {
            case home_school:
                float height = 19;
                float textSize_cu = 15;
                if (isSelected()) {
                    textSize_cu = height;
                }
                setTextColor(0xffffffff);
                setTextSize(textSize_cu);

                break;
            case classes:
                setTextColor(isSelected() ? 0xff01affe : 0xffadadad);

                float textSize_cur = 15;
                if (isSelected()) {
                    textSize_cur = 19;
                } else {
                    textSize_cur = 15;
                }
                setTextSize(textSize_cur);
                break;
        }
    }

    public int getIndex() {
        return index;
    }

}
