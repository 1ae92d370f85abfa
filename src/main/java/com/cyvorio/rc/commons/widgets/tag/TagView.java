/*
 * TextView used as one tag whose text color switches between its starting color and a selected
 * look. Each constructor records the starting text color so deselecting can restore it, and
 * TagListView writes the layout bounds and list position into the public fields.
 */
package com.cyvorio.rc.commons.widgets.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * FlowLayout布局中Label标签的View
 */
public class TagView extends TextView {


    /**
     * Float copies of the bounds from the container's last layout.
     */
    public float left;
    public float top;
    public float right;
    public float bottom;
    public int position;
    private int normalTextColor;

    public TagView(Context context) {
        super(context);
        initTextColor();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextColor();
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextColor();
    }

    private void initTextColor(){
        normalTextColor = getCurrentTextColor();
    }

    public void setIsSelect(boolean isSelect) {
        // Selected tags keep the color's RGB with alpha 0x3C and stop taking clicks, so 0xFF666666
        // shows as 0x3C666666; deselecting restores the stored opaque color.
        if(isSelect){
            // 记录的颜色置为完全不透明
            normalTextColor = normalTextColor | 0xff000000;

            // 显示时将透明度降为0x3c
            setTextColor(0x3cffffff & normalTextColor);
            setSelected(true);
            setClickable(false);
        }else {
            setClickable(true);
            setTextColor(normalTextColor);
            setSelected(false);
        }

    }

    /**
     * Selected English-match tags turn plain white instead of fading.
     */
    public void setIsEnMatchSelect(boolean isSelect){
        if(isSelect){
            setTextColor(Color.WHITE);
            setSelected(true);
            setClickable(false);
        }else {
            setClickable(true);
            setTextColor(normalTextColor);
            setSelected(false);
        }
    }

}
