/*
 * Declares an abstract RelativeLayout title bar. Concrete subclasses supply the views and the
 * basic setters, and the concrete methods here combine those setters into common layouts. The
 * helpers reach the views only through the abstract getters such as getTitleRightIcon,
 * getRightImageView, getTitleBackBtn and getTitleBarLeftTxtView, so a subclass must return
 * non-null views from them before any helper is called. An owning fragment can also be stored and
 * read back.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;

import android.widget.AdapterView;
import android.widget.ImageButton;

import java.util.List;

/**
 * 页面标题栏
 */
public abstract class TitleBar extends RelativeLayout {

    /**
     * 返回按钮与菜单项的点击监听; 设置后返回按钮不再直接关闭页面
     */
    public interface TitleBarListener {
        void onBackClick(View view);

        void onMenuItemClick(MenuItem menuItem);
    }

    /**
     * Only stored and returned in this class; it is null until setBaseUIFragment is called.
     */
    private BaseUIFragment<?> mBaseUIFragment;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        mBaseUIFragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return mBaseUIFragment;
    }

    public abstract void setTitle(String title);

    public abstract void setTitleColor(int color);

    public abstract void setTitleBgColor(int color);

    public abstract void setTitleVisible(boolean visible);

    public abstract void setSubTitle(String subTitle);

    public abstract void setBackBtnVisible(boolean visible);

    public abstract void setBackBtnResource(int resId);

    public abstract void setRightText(String text, View.OnClickListener listener);

    public abstract void setRightText(String text);

    public abstract TextView getRightTextView();

    public abstract void setRightTextColor(int color);

    public abstract void setRightTextEnable(boolean enable);

    public abstract void setRightTextVisible(boolean visible);

    public abstract void setMenuText(String text, View.OnClickListener listener);

    public abstract ImageView getTitleRightIcon();

    public abstract void setTitleBarListener(TitleBarListener listener);

    public abstract void setMenuItems(List<MenuItem> menuItems, AdapterView.OnItemClickListener listener);

    public abstract void setMenuTextColor(int color);

    public abstract void setBackButton(int iconResId, int leftMargin, View.OnClickListener listener);

    public abstract TextView getTitleText();

    public abstract TextView getFatherMenuTextView();

    public abstract ImageButton getTitleBackBtn();

    public abstract ImageView getRightImageView();

    public abstract TextView getTitleBarLeftTxtView();

    public abstract void setSubTitleColor(int color);

    //****************以下为上面各方法的组合与别名****************//

    public TextView getTitleView() {
        return getTitleText();
    }

    public int getTitleBarHeight() {
        // Prefers a fixed positive layout height to the measured one, so the value is known before
        // layout. With MATCH_PARENT or WRAP_CONTENT (negative constants), or with no params, it
        // falls back to getHeight(), which is 0 until the view has been laid out. Example: params
        // height 120 gives 120 even before measuring.
        return getLayoutParams() != null && getLayoutParams().height > 0 ? getLayoutParams().height : getHeight();
    }

    public void setSubTitle(String subTitle, int color) {
        // Sets the text first and then the color, through the two abstract setters.
        setSubTitle(subTitle);
        setSubTitleColor(color);
    }

    public void setSubTitleColored(String subTitle, int color) {
        setSubTitle(subTitle, color);
    }

    /**
     * 标题右侧带图标, 点标题或图标时回调listener
     */
    public void setTitleWithIcon(String title, int iconResId, View.OnClickListener listener) {
        setTitle(title);
        getTitleRightIcon().setImageResource(iconResId);
        // A zero resource id hides the icon. The listener is still attached to both the icon and
        // the title, so tapping the title text fires it even when the icon is gone.
        getTitleRightIcon().setVisibility(iconResId != 0 ? VISIBLE : GONE);
        getTitleRightIcon().setOnClickListener(listener);
        getTitleText().setOnClickListener(listener);
    }

    public void setTitleWithIcon(String title, int iconResId) {
        // Passing null clears any click listener set earlier on the icon and on the title text.
        setTitleWithIcon(title, iconResId, null);
    }

    /**
     * 只换标题与图标, 保留已设的点击监听
     */
    public void setTitleWithMore(String title, int iconResId) {
        setTitle(title);
        getTitleRightIcon().setImageResource(iconResId);
        getTitleRightIcon().setVisibility(iconResId != 0 ? VISIBLE : GONE);
    }

    public void updateTitleAndIcon(String title, int iconResId) {
        setTitleWithMore(title, iconResId);
    }

    public void setTitleMoreEnable(boolean enable) {
        // A disabled view gets no clicks, so both the title and the icon stop responding; the
        // icon's visibility does not change.
        getTitleRightIcon().setEnabled(enable);
        getTitleText().setEnabled(enable);
    }

    /**
     * 右侧图标按钮, resId为0时隐藏
     */
    public void setRightImage(int resId, View.OnClickListener listener) {
        getRightImageView().setImageResource(resId);
        getRightImageView().setOnClickListener(listener);
        // Visibility is set last, so a zero id leaves the view hidden but still holding the
        // listener.
        getRightImageView().setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void setRightImage(int resId, boolean visible, View.OnClickListener listener) {
        setRightImage(resId, listener);
        // The explicit flag overrides the visibility taken from resId, so visible true shows the
        // view even for resId 0.
        getRightImageView().setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightMessageIcon(int resId) {
        getRightImageView().setImageResource(resId);
        // Changes only the image and visibility; a listener set by setRightImage stays attached.
        getRightImageView().setVisibility(resId != 0 ? VISIBLE : GONE);
    }

    public void hideRightMessageIcon() {
        // Hides the view but keeps its image and listener, so setting visibility again brings it
        // back unchanged.
        getRightImageView().setVisibility(GONE);
    }

    /**
     * 左侧文字按钮, 代替返回按钮
     */
    public void setLeftTextButton(String text, View.OnClickListener listener) {
        // The back button is hidden, not removed. resetTitleBar hides the text view again but does
        // not show the back button, so setBackBtnVisible(true) or setBackImage is needed to bring
        // it back.
        getTitleBackBtn().setVisibility(GONE);
        getTitleBarLeftTxtView().setText(text);
        getTitleBarLeftTxtView().setOnClickListener(listener);
        getTitleBarLeftTxtView().setVisibility(VISIBLE);
    }

    public void setTextButton(String text, View.OnClickListener listener) {
        setLeftTextButton(text, listener);
    }

    public void setBackImage(int resId) {
        setBackBtnResource(resId);
        // Always shows the button, including after setLeftTextButton hid it.
        setBackBtnVisible(true);
    }

    /**
     * 恢复为只有标题的样子
     */
    public void resetTitleBar() {
        // Clears the subtitle and hides the right text, right image, title icon and left text. The
        // title, back button, colors and click listeners stay as they are.
        setSubTitle(null);
        setRightTextVisible(false);
        getRightImageView().setVisibility(GONE);
        getTitleRightIcon().setVisibility(GONE);
        getTitleBarLeftTxtView().setVisibility(GONE);
    }
}
