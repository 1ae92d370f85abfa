/*
 * Shows one RadarInfo entry as a title, a summary and a rating level, with the level on a rounded
 * background colored from the entry. The layout is inflated into this view at construction, so
 * setData can be called as soon as the view exists.
 */
package com.cyvorio.chmodule.widgets.readingradar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.bean.RadarInfo;
import com.cyvorio.chmodule.widgets.GradientDrawableBuilder;

public class ReadingIndicatorView extends RelativeLayout {
    private TextView titleView;
    private TextView contentView;
    private TextView levelView;

    public ReadingIndicatorView(Context context) {
        super(context);
        bindViews();
    }

    public ReadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    private void bindViews() {
        // Passing this as the root attaches the inflated content as children of this
        // RelativeLayout, and the lookups below search those children.
        View view = inflate(getContext(), R.layout.layout_reading_indicator_class, this);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        levelView = (TextView) view.findViewById(R.id.tv_level);
    }

    public void setData(RadarInfo radarInfo) {
        titleView.setText(radarInfo.knowName);
        contentView.setText(radarInfo.summary);
        levelView.setText(radarInfo.rateName);
        // Fallback color used when rateColor can't be parsed.
        int color = Color.rgb(0, 204, 191);
        try {
            // The first two characters are dropped and "#" is prepended. A null or too-short
            // string or bad hex throws, and the catch keeps the fallback color.
            color = Color.parseColor("#" + radarInfo.rateColor.substring(2, radarInfo.rateColor.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every branch, including the last, applies the same color.
        if (TextUtils.equals("优秀", radarInfo.rateName)) {
            applyBackground(levelView, color);
        } else if (TextUtils.equals("良好", radarInfo.rateName)) {
            applyBackground(levelView, color);
        } else if (TextUtils.equals("及格", radarInfo.rateName)) {
            applyBackground(levelView, color);
        } else {
            applyBackground(levelView, color);
        }
    }

    private void applyBackground(View view, int color) {
        GradientDrawable drawable = new GradientDrawableBuilder().begin(getContext())
                .setColor(color)
                .setCornerRadius((float) UIUtils.dip2px(4f))
                .build();
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
