/*
 * Adds to the shared title bar: a left text button created on demand, an icon to the right of the
 * title, a right image button and a badge drawable on the right text. It also lets a back listener
 * attach to the back button alone. Both setLeftTextButton and resetTitleBar toggle the back
 * button. resetTitleBar clears every extra these methods set, so a page reusing the bar starts
 * with only the back button and title.
 */
package com.cyvorio.rc.teacher.modules.main.base;

import android.content.Context;
import android.util.AttributeSet;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;

/**
 * 教师端标题栏：在公共BoxTitleBar上加左侧文字按钮、标题右侧图标和右侧图标按钮
 */
public class BoxTitleBar extends com.cyvorio.rc.commons.widgets.BoxTitleBar {

    /**
     * Stays null until getTitleBarLeftTxtView first runs; code that only resets it must check for
     * null rather than create it.
     */
    private TextView leftTextView;

    public BoxTitleBar(Context context) {
        super(context);
    }

    public BoxTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 返回监听只接在返回按钮上，其他监听照旧接在整个标题栏上
     */
    @Override
    public void setTitleBarListener(OnClickListener onClickListener) {
        // Dispatch is by runtime type: a TitleBackListenAdapter reacts only to back-button taps,
        // while any other listener goes to the base behaviour.
        if (onClickListener instanceof TitleBackListenAdapter) {
            backBtn.setOnClickListener(onClickListener);
        } else {
            super.setTitleBarListener(onClickListener);
        }
    }

    /**
     * The cast selects the OnClickListener overload; without it this call would resolve to itself
     * and recurse forever.
     */
    public void setTitleBarListener(TitleBackListenAdapter listener) {
        setTitleBarListener((OnClickListener) listener);
    }

    public TextView getTitleView() {
        return titleText;
    }

    public ImageButton getTitleBackBtn() {
        return backBtn;
    }

    public ImageView getRightMenuBtn() {
        return menuImageBtn;
    }

    public int getTitleBarHeight() {
        return getHeight();
    }

    /**
     * 左侧文字按钮，第一次取用时加到标题栏左边
     */
    public TextView getTitleBarLeftTxtView() {
        if (leftTextView == null) {
            leftTextView = new TextView(getContext());
            leftTextView.setGravity(Gravity.CENTER);
            leftTextView.setPadding(UIUtils.dip2px(12), 0, UIUtils.dip2px(12), 0);
            // Copies the right text's current colour, so both side buttons match whatever colour
            // the bar uses.
            leftTextView.setTextColor(menuTextView.getCurrentTextColor());
            // Starts hidden; a caller must set it visible, as setLeftTextButton or
            // setTitleBarLeftVisible do.
            leftTextView.setVisibility(GONE);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(ALIGN_PARENT_LEFT);
            addView(leftTextView, params);
        }
        return leftTextView;
    }

    /**
     * 左侧显示文字按钮，代替返回按钮
     */
    public void setLeftTextButton(String text, OnClickListener listener) {
        TextView leftText = getTitleBarLeftTxtView();
        leftText.setText(text);
        leftText.setOnClickListener(listener);
        // An empty or null label hides the text button.
        leftText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // The back button is hidden even when the label is empty. Only setTitleBarLeftIconVisible
        // or resetTitleBar show it again.
        backBtn.setVisibility(GONE);
    }

    public void setTitleBarLeftVisible(boolean visible) {
        getTitleBarLeftTxtView().setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) rather than a boolean.
     */
    public void setTitleBarLeftIconVisible(int visibility) {
        backBtn.setVisibility(visibility);
    }

    public void setBackImage(int resId) {
        setBackBtnResource(resId);
    }

    /**
     * 标题右侧带图标（如下拉箭头），点击标题时回调listener
     */
    public void setTitleWithIcon(String title, int iconResId, OnClickListener listener) {
        setTitleWithIcon(title, iconResId);
        titleText.setOnClickListener(listener);
    }

    public void setTitleWithIcon(String title, int iconResId) {
        setTitle(title);
        titleRightIcon.setImageResource(iconResId);
        // Resource id 0 hides the icon, so passing 0 gives a plain title.
        titleRightIcon.setVisibility(iconResId == 0 ? GONE : VISIBLE);
    }

    public void updateTitleAndIcon(String title, int iconResId) {
        setTitleWithIcon(title, iconResId);
    }

    public void setSubTitleColored(String subTitle, int color) {
        setSubTitle(subTitle);
        subTitleText.setTextColor(color);
    }

    public void setTextButton(String text, OnClickListener listener) {
        setRightText(text, listener);
    }

    public void setTitleMoreEnable(boolean enable) {
        setRightTextEnable(enable);
    }

    /**
     * 右侧图标按钮
     */
    public void setRightImage(int resId, boolean visible, OnClickListener listener) {
        menuImageBtn.setImageResource(resId);
        menuImageBtn.setOnClickListener(listener);
        menuImageBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightImage(int resId, OnClickListener listener) {
        setRightImage(resId, true, listener);
    }

    /**
     * 右侧文字按钮旁的消息角标，resId为0时隐藏
     */
    public void setRightMessageIcon(int resId) {
        // Places the drawable at the right of the text; an id of 0 clears it.
        menuTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public void hideRightMessageIcon() {
        setRightMessageIcon(0);
    }

    /**
     * 标题栏没有底部分割线，保持阴影为0
     */
    public void hideBottomDivider() {
        setElevation(0);
    }

    /**
     * 回到初始状态：只显示返回按钮和页面设的标题
     */
    public void resetTitleBar() {
        setSubTitle("");
        titleRightIcon.setVisibility(GONE);
        setRightText("");
        hideRightMessageIcon();
        menuImageBtn.setVisibility(GONE);
        // Checked for null so that resetting never creates the left view as a side effect.
        if (leftTextView != null) {
            leftTextView.setVisibility(GONE);
        }
        // Restores the back button that setLeftTextButton hid.
        setBackBtnVisible(true);
    }
}
