/*
 * Styles the framework CommonTitleBar to the app's look and adds setters for the subtitle colour,
 * the menu text colour and the back button. initTitleBar restyles the inherited back button,
 * title, subtitle and menu views. The setters post their work to the UI thread, and the two colour
 * setters also make the bar visible and report that to VdsAgent. Getters give callers direct
 * access to the inherited views.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.CommonTitleBar;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;

public class BoxTitleBar extends CommonTitleBar {

    public BoxTitleBar(Context context) {
        super(context);
    }

    public BoxTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initTitleBar() {
        // The base setup runs first, so the colours, sizes and backgrounds set below replace
        // whatever it applied to the same views. The subtitle's top margin is also cleared, which
        // assumes the subtitle sits in a LinearLayout.
        super.initTitleBar();
        setTitleBgColor(getContext().getResources().getColor(R.color.color_main));

        backBtn.setImageResource(R.drawable.title_bar_back);
        backBtn.setBackgroundResource(R.drawable.title_bar_btn_bg);

        // Sizes are in sp, so they follow the user's font scale: 17 for the title, 10 for the
        // subtitle and 14 for the menu text.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        menuImageBtn.setBackgroundResource(R.drawable.title_bar_btn_bg);

        menuTextView.setBackgroundResource(R.drawable.title_bar_btn_bg);
        menuTextView.setTextColor(getContext().getResources().getColor(R.color.title_bar_more_txt_color));
        menuTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        ((LinearLayout.LayoutParams) subTitleText.getLayoutParams()).topMargin = UIUtils.dip2px(0);
    }

    public TextView getTitleText() {
        return titleText;
    }

    /**
     * 设置副标题颜色
     *
     * @param color
     */
    public void setSubTitleColor(final int color) {
        // Also forces the whole bar visible before the colour is applied, so calling this on a
        // hidden bar shows it. When there is no subtitle view, the colour is skipped but the
        // visibility change still happens.
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(BoxTitleBar.this, View.VISIBLE);
                if (subTitleText != null) {
                    subTitleText.setTextColor(color);
                }
            }
        });
    }

    public void setMenuTextColor(final int color) {
        // Follows the same steps as setSubTitleColor, but for the menu text view.
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(BoxTitleBar.this, View.VISIBLE);
                if (menuTextView != null) {
                    menuTextView.setTextColor(color);
                }
            }
        });

    }

    /**
     * The listener goes on the bar view itself, not on any of its buttons.
     */
    public void setTitleBarListener(View.OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    /**
     * 设置左边按钮
     *
     * @param iconResId  左边按钮图标
     * @param leftMargin 左边按钮左边距
     */
    public void setBackButton(final int iconResId, final int leftMargin, final OnClickListener leftClickListener) {
        // A leftMargin of zero or less keeps the current margin; 12, for example, sets a 12-pixel
        // left margin, which assumes the back button sits in a RelativeLayout. If the new icon is
        // an AnimationDrawable it starts at once, so animated icons play with no further call.
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                backBtn.setImageResource(iconResId);
                if (leftMargin > 0) {
                    RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
                    leftParams.leftMargin = leftMargin;
                }
                backBtn.setOnClickListener(leftClickListener);
                Drawable drawable = backBtn.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        });
    }

    public ImageButton getBackBtn() {
        return backBtn;
    }

    public TextView getFatherMenuTextView() {
        return menuTextView;
    }

    public ImageView getMenuImageBtn() {
        return menuImageBtn;
    }

    /**
     * Passes the same text and listener straight to the inherited setMenuText.
     */
    public void setMenuItem(final String text, final OnClickListener listener) {
        setMenuText(text, listener);
    }
}
