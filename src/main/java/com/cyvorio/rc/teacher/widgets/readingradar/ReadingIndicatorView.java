/*
 * Card showing one reading indicator: it inflates a layout with title, summary and level texts and
 * fills them from a RadarInfo in setData. It also paints the level text's background in the item's
 * rating colour, with 4 dp rounded corners.
 */
package com.cyvorio.rc.teacher.widgets.readingradar;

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
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.RadarInfo;
import com.cyvorio.rc.teacher.widgets.GradientDrawableBuilder;

public class ReadingIndicatorView extends RelativeLayout {
    private TextView titleView;
    private TextView contentView;
    private TextView levelView;

    public ReadingIndicatorView(Context context) {
        super(context);
        initViews();
    }

    public ReadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // inflate with this as root attaches the layout to this view, so the ids are found among
        // the attached children.
        View view = inflate(getContext(), R.layout.layout_reading_indicator_class, this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        levelView = (TextView) view.findViewById(R.id.tv_level);
    }

    public void setData(RadarInfo reading) {
        titleView.setText(reading.knowName);
        contentView.setText(reading.summary);
        levelView.setText(reading.rateName);
        // Fallback colour, used when rateColor cannot be parsed.
        int color = Color.rgb(0, 204, 191);
        try {
            // The first two characters of rateColor are dropped and '#' is prefixed. A null, too
            // short or non-colour value throws, the exception is caught, and the fallback colour
            // stays.
            color = Color.parseColor("#" + reading.rateColor.substring(2, reading.rateColor.length()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.equals("优秀", reading.rateName)) {
            applyBackground(levelView, color);
        } else if (TextUtils.equals("良好", reading.rateName)) {
            applyBackground(levelView, color);
        } else if (TextUtils.equals("及格", reading.rateName)) {
            applyBackground(levelView, color);
        } else {
            applyBackground(levelView, color);
        }
    }


    private void applyBackground(View view, int color) {
        GradientDrawable drawable = new GradientDrawableBuilder()
                .start(getContext())
                .setColor(color)
                .setCornerRadius(UIUtils.dip2px(4))
                .build();
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
