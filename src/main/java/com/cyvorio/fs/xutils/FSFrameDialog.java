/*
 * Dialog base whose content view is whatever createView returns. By default createView returns
 * null and setTitle does nothing, so subclasses override them to supply content and titles.
 */
package com.cyvorio.fs.xutils;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.dialog.FrameDialog;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;

/**
 * 家校模块的弹框基类：内容由createView给出
 */
public class FSFrameDialog extends FrameDialog<BaseUIFragmentHelper> {

    public View createView(Bundle bundle) {
        return null;
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return createView(savedInstanceState);
    }

    /** 有标题的弹框覆盖 */
    public void setTitle(String title) {
    }
}
