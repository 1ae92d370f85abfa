/*
 * Routes plain view clicks and title-bar back clicks to one onBackClick; both callbacks do nothing
 * by default, so subclasses override only what they need.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.view.View;

import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;

/**
 * 标题栏返回按钮的监听，子类覆写onBackClick
 */
public class TitleBackListenAdapter implements View.OnClickListener, TitleBar.TitleBarListener {

    @Override
    public void onClick(View v) {
        onBackClick(v);
    }

    @Override
    public void onBackClick(View v) {
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem) {
    }
}
