/*
 * Forwards each click unchanged to onBaseClick, which subclasses must implement.
 */
package com.cyvorio.rc.teacher.modules.main.base;

import android.view.View;

/**
 * 点击监听的基类，子类在onBaseClick里处理点击
 */
public abstract class OnBaseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onBaseClick(v);
    }

    public abstract void onBaseClick(View view);
}
