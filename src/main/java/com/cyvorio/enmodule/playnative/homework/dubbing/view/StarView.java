/*
 * Shows a horizontal row of identical star icons whose number is set by setStar, with at most four
 * stars.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;

public class StarView extends LinearLayout {
    /**
     * The margin is worked out once in the static initializer and shared by every instance.
     */
    private static final int starMargin;


    static {
        starMargin = UIUtils.dip2px(3f);
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalOrientation();
    }

    private void setHorizontalOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setStar(int count) {
        // Counts above four are cut to four, so 7 gives 4. Zero or a negative count leaves the row
        // empty because the loop never runs.
        if (count > 4) {
            count = 4;
        }
        removeAllViews();
        // One params object is reused for every star, so each star, including the last, gets the
        // 3dp right margin.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = starMargin;
        ImageView imageView;
        for (int i = 0; i < count; i++) {
            imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.icon_degree_star);
            addView(imageView, params);
        }
    }
}
