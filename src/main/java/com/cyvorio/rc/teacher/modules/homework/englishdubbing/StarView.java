/*
 * Draws a horizontal row of star images whose count is set by setStar and capped at four.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

/**
 * describe：星级评分控件
 */

public class StarView extends LinearLayout {

    /**
     * Converted from dp to pixels once, when the class loads.
     */
    private static final int starMargin = UIUtils.dip2px(3.0F);

    public StarView(Context context) {
        super(context);
        init();
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setStar(int star) {
        // Caps the count at four, so 6 becomes 4. Zero or a negative value leaves the row empty,
        // because the loop never runs.
        star = star > 4 ? 4 : star;
        // Clears the old stars so that each call replaces the row instead of adding to it.
        this.removeAllViews();
        // One LayoutParams object is shared by every star, giving each the same right margin.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = starMargin;
        for (int i = 0; i < star; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.icon_degree_star);
            addView(imageView, layoutParams);
        }
    }
}
