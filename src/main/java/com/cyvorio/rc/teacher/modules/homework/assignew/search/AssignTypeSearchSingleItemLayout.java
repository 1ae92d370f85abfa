/*
 * Shows one assign type as an icon, a title and an optional flag label. The child views are looked
 * up in onFinishInflate, so the setters work only after inflation from XML.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class AssignTypeSearchSingleItemLayout extends RelativeLayout {
    private ImageView iconView;
    private TextView titleView;
    private TextView flagView;

    public AssignTypeSearchSingleItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        flagView = findViewById(R.id.tv_flag);


    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setFlag(String flag) {
        flagView.setText(flag);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden flag frees its space in the layout.
     */
    public void setFlagVisibility(boolean isShow) {
        if (isShow) {
            flagView.setVisibility(VISIBLE);
        } else {
            flagView.setVisibility(GONE);
        }
    }

    /**
     * Loads the icon through ImageUtil, passing hd_default_image as the drawable resource
     * argument.
     */
    public void setItemIcon(String iconPath) {
        ImageUtil.displayImage(iconPath, iconView, R.drawable.hd_default_image);
    }
}
