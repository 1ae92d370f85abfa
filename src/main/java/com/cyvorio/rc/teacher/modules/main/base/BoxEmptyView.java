/*
 * Adds shorthand overloads to the shared empty page. Each passes the default icon where none is
 * given and null for the fields it omits, then calls the five-argument showEmpty. setEmptyContent
 * writes the same five values straight into the child views and changes only the button's
 * visibility, never the view's own.
 */
package com.cyvorio.rc.teacher.modules.main.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.BaseEmptyView;
import com.cyvorio.rc.teacher.R;

/**
 * 教师端空白页：公共空白页加上只给图标和提示的简写
 */
public class BoxEmptyView extends BaseEmptyView {

    public BoxEmptyView(Context context) {
        super(context);
    }

    /**
     * Passes null for the description, button text and listener, so only the icon and hint are
     * filled.
     */
    public void showEmpty(int resId, String hint) {
        showEmpty(resId, hint, null, null, null);
    }

    /**
     * 默认图标的空白页
     */
    public void showEmpty(String hint) {
        showEmpty(R.drawable.icon_empty_default, hint);
    }

    public void showEmpty(String hint, String desc) {
        showEmpty(R.drawable.icon_empty_default, hint, desc, null, null);
    }

    /**
     * 只设置空白页的内容，由列表(setEmptyView)决定何时显示
     */
    public void setEmptyContent(int resId, String hint, String desc, String btn, View.OnClickListener listener) {
        ((ImageView) findViewById(R.id.emtpy_image)).setImageResource(resId);
        ((TextView) findViewById(R.id.empty_hint)).setText(hint);
        ((TextView) findViewById(R.id.empty_desc)).setText(desc);
        TextView btnView = (TextView) findViewById(R.id.empty_btn);
        btnView.setText(btn);
        // TextUtils.isEmpty counts null and "" alike, so the button is hidden whenever no label is
        // given. The listener below is still attached even when the button is hidden.
        btnView.setVisibility(TextUtils.isEmpty(btn) ? GONE : VISIBLE);
        btnView.setOnClickListener(listener);
    }
}
