package com.cyvorio.rc.teacher.modules.utils;

import android.view.View;

/**
 * 标题栏返回按钮的监听，子类覆写onBackClick
 */
public class TitleBackListenAdapter implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onBackClick(v);
    }

    public void onBackClick(View v) {
    }
}
