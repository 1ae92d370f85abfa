/*
 * Builds a 48dp white title bar entirely in code. It has a back button on the left, a centered
 * title panel with an optional subtitle and icon, and a right-side text action and icon menu that
 * share the right edge. Every constructor runs initTitleBar, so all view fields are set before any
 * setter can be called. Optional parts start GONE and are shown by their setters, usually when
 * given non-empty text. Back clicks go to the TitleBarListener when one is set, and otherwise
 * finish the owning fragment; setBackButton replaces that handler.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用标题栏: 左侧返回按钮, 居中标题与副标题, 右侧文字/图标菜单
 */
public class CommonTitleBar extends TitleBar {

    protected ImageButton backBtn;
    protected TextView titleText;
    protected TextView subTitleText;
    protected ImageView titleRightIcon;
    protected ImageView menuImageBtn;
    protected TextView menuTextView;
    protected TextView leftTextView;
    /**
     * Read on each back click and each menu item click, so it can be set or replaced at any time
     * after construction.
     */
    private TitleBarListener mTitleBarListener;

    public CommonTitleBar(Context context) {
        super(context);
        initTitleBar();
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleBar();
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTitleBar();
    }

    protected void initTitleBar() {
        // These LayoutParams and the rules below are RelativeLayout ones. The bar height is fixed
        // at 48dp, converted to pixels by UIUtils.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(48)));
        setBackgroundColor(Color.WHITE);

        backBtn = new ImageButton(getContext()) {
            // 返回按钮的图上写着"返回"
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            {
                paint.setTextSize(UIUtils.dip2px(12));
                paint.setTextAlign(Paint.Align.CENTER);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The baseline is placed so the middle of the text sits at the center. With height
                // 96, ascent -12 and descent 3: y = (96 + 12 - 3) / 2 = 52.5. The text is drawn
                // after super.onDraw, so it appears over any icon set on the button.
                canvas.drawText("返回", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
            }
        };
        backBtn.setBackgroundColor(Color.TRANSPARENT);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUIFragment<?> fragment = getBaseUIFragment();
                // A set listener takes over completely. Without one the fragment is finished, and
                // with neither a listener nor a fragment nothing happens.
                if (mTitleBarListener != null) {
                    mTitleBarListener.onBackClick(v);
                } else if (fragment != null) {
                    fragment.finish();
                }
            }
        });
        LayoutParams backParams = new LayoutParams(UIUtils.dip2px(48), LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backBtn, backParams);

        // Shares the left edge with the back button and starts hidden; this class exposes it only
        // through getTitleBarLeftTxtView.
        leftTextView = new TextView(getContext());
        leftTextView.setGravity(Gravity.CENTER);
        leftTextView.setPadding(UIUtils.dip2px(12), 0, UIUtils.dip2px(12), 0);
        leftTextView.setVisibility(GONE);
        LayoutParams leftTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftTextParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftTextView, leftTextParams);

        LinearLayout titlePanel = new LinearLayout(getContext());
        titlePanel.setOrientation(LinearLayout.VERTICAL);
        titlePanel.setGravity(Gravity.CENTER);
        // The title text and the optional right icon sit in one horizontal row, so the icon
        // follows the end of the text.
        LinearLayout titleLine = new LinearLayout(getContext());
        titleLine.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(getContext());
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // A long title is cut to one line that ends in an ellipsis.
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleLine.addView(titleText);
        titleRightIcon = new ImageView(getContext());
        titleRightIcon.setVisibility(GONE);
        titleLine.addView(titleRightIcon);
        // 竖排面板里默认撑满: 有副标题时面板只有副标题宽, 标题被截断
        titlePanel.addView(titleLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        subTitleText = new TextView(getContext());
        subTitleText.setVisibility(GONE);
        titlePanel.addView(subTitleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centered on the whole bar, not between the left and right controls, so a wide title can
        // overlap them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titlePanel, titleParams);

        menuTextView = new TextView(getContext());
        menuTextView.setGravity(Gravity.CENTER);
        menuTextView.setPadding(UIUtils.dip2px(12), 0, UIUtils.dip2px(12), 0);
        menuTextView.setVisibility(GONE);
        LayoutParams menuTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuTextParams.addRule(ALIGN_PARENT_RIGHT);
        // Both right controls use ALIGN_PARENT_RIGHT. The image button is added later, so it is
        // drawn above the text when both are visible.
        addView(menuTextView, menuTextParams);

        menuImageBtn = new ImageView(getContext());
        menuImageBtn.setScaleType(ImageView.ScaleType.CENTER);
        menuImageBtn.setVisibility(GONE);
        LayoutParams menuImageParams = new LayoutParams(UIUtils.dip2px(48), LayoutParams.MATCH_PARENT);
        menuImageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(menuImageBtn, menuImageParams);
    }

    @Override
    public void setTitle(String title) {
        // Setting a title also shows the bar again if setTitleVisible(false) had hidden it.
        setVisibility(VISIBLE);
        titleText.setText(title);
    }

    @Override
    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    @Override
    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSubTitle(String subTitle) {
        subTitleText.setText(subTitle);
        // Null or empty text hides the subtitle row, so the title is centered alone.
        subTitleText.setVisibility(TextUtils.isEmpty(subTitle) ? GONE : VISIBLE);
    }

    @Override
    public void setBackBtnVisible(boolean visible) {
        backBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setBackBtnResource(int resId) {
        backBtn.setImageResource(resId);
    }

    @Override
    public void setRightText(String text, OnClickListener listener) {
        menuTextView.setText(text);
        menuTextView.setOnClickListener(listener);
        // Empty text hides the view, but the listener is still attached.
        menuTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void setRightText(String text) {
        // Keeps whatever click listener was set before.
        menuTextView.setText(text);
        menuTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public TextView getRightTextView() {
        return menuTextView;
    }

    @Override
    public void setRightTextColor(int color) {
        menuTextView.setTextColor(color);
    }

    @Override
    public void setRightTextEnable(boolean enable) {
        menuTextView.setEnabled(enable);
    }

    @Override
    public void setRightTextVisible(boolean visible) {
        menuTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setMenuText(String text, OnClickListener listener) {
        // Alias of the two-argument setRightText.
        setRightText(text, listener);
    }

    @Override
    public ImageView getTitleRightIcon() {
        return titleRightIcon;
    }

    @Override
    public void setTitleBarListener(TitleBarListener listener) {
        mTitleBarListener = listener;
    }

    /**
     * 右侧菜单按钮, 点击后弹出菜单项列表
     */
    @Override
    public void setMenuItems(final List<MenuItem> menuItems, final AdapterView.OnItemClickListener listener) {
        // menuItems must not be null; the loop reads it directly. Each call builds a new popup and
        // replaces the button's click handler.
        List<String> titles = new ArrayList<String>();
        for (MenuItem item : menuItems) {
            titles.add(item.title);
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        popup.setAnchorView(menuImageBtn);
        popup.setWidth(UIUtils.dip2px(140));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first. Then the passed listener and the TitleBarListener
                // both run, in that order.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
                if (mTitleBarListener != null) {
                    mTitleBarListener.onMenuItemClick(menuItems.get(position));
                }
            }
        });
        if (!menuItems.isEmpty()) {
            // The button shows only the first item's icon. An empty list hides the button.
            menuImageBtn.setImageResource(menuItems.get(0).iconResId);
        }
        menuImageBtn.setVisibility(menuItems.isEmpty() ? GONE : VISIBLE);
        menuImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    @Override
    public void setMenuTextColor(int color) {
        menuTextView.setTextColor(color);
    }

    @Override
    public void setBackButton(int iconResId, int leftMargin, OnClickListener listener) {
        backBtn.setImageResource(iconResId);
        // Zero or a negative value keeps the current margin. The cast holds because backBtn was
        // added with these LayoutParams.
        if (leftMargin > 0) {
            ((LayoutParams) backBtn.getLayoutParams()).leftMargin = leftMargin;
        }
        // This replaces the default handler, so TitleBarListener.onBackClick and the automatic
        // finish no longer run for this button.
        backBtn.setOnClickListener(listener);
        backBtn.setVisibility(VISIBLE);
    }

    @Override
    public TextView getTitleText() {
        return titleText;
    }

    @Override
    public TextView getFatherMenuTextView() {
        // Returns the same view as getRightTextView.
        return menuTextView;
    }

    @Override
    public ImageButton getTitleBackBtn() {
        return backBtn;
    }

    @Override
    public ImageView getRightImageView() {
        return menuImageBtn;
    }

    @Override
    public TextView getTitleBarLeftTxtView() {
        return leftTextView;
    }

    @Override
    public void setSubTitleColor(int color) {
        subTitleText.setTextColor(color);
    }
}
