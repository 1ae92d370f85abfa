/*
 * Teacher-side base dialog over the framework FrameDialog, bound to UIFragmentHelper, with a
 * factory that also sets alignment and animation.
 */
package com.cyvorio.rc.teacher.widgets.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 教师端弹框：即框架的 FrameDialog，按类创建（createCenterDialog 等）、show(parent) 显示、dismiss 关闭
 */
public class FrameDialog extends com.solsabex.framework.app.dialog.FrameDialog<UIFragmentHelper> {

    /**
     * @param align     内容面板的对齐方式(RelativeLayout 的规则)，0 为默认
     * @param animStyle 显示动画
     */
    public static <D extends com.solsabex.framework.app.dialog.FrameDialog<?>> D create(Activity activity, Class<D> clazz,
            int marginDp, int align, AnimStyle animStyle, Bundle args) {
        // Builds through the inherited four-argument create, then overrides alignment only when
        // align is non-zero so the framework default stays. animStyle is applied in every case.
        D dialog = create(activity, clazz, marginDp, args);
        if (align != 0) {
            dialog.setAlign(align);
        }
        dialog.setAnimStyle(animStyle);
        return dialog;
    }

    /** 有标题的弹框覆盖 */
    public void setTitle(String title) {
    }
}
