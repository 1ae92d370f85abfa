/*
 * Adapts the base two-button popup to copy and delete actions. The left button maps to onCopyClick
 * and the right to onDeleteClick, and show labels them in the same order.
 */
package com.cyvorio.rc.teacher.widgets.xrecyclerview;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyvorio.rc.teacher.widgets.CyvoRioSimplePopupWindow;

/**
 * 详情里长按发布内容时的“复制 / 删除”弹窗
 */
public class CyvoRioDetailReleasePopupWindow extends CyvoRioSimplePopupWindow {

    public interface OnClickItemListener {
        void onCopyClick();

        void onDeleteClick();
    }

    public CyvoRioDetailReleasePopupWindow(FragmentActivity activity, View anchorView) {
        super(activity, anchorView);
    }

    public void setOnClickItemListener(final OnClickItemListener listener) {
        // A null listener clears the base listener instead of wrapping null, which would throw
        // NullPointerException on a click.
        super.setOnClickItemListener(listener == null ? null : new CyvoRioSimplePopupWindow.OnClickItemListener() {
            @Override
            public void onLeftClick() {
                listener.onCopyClick();
            }

            @Override
            public void onRightClick() {
                listener.onDeleteClick();
            }
        });
    }

    public void show() {
        // Left label copy, right label delete, matching the left and right mapping above.
        show("复制", "删除");
    }
}
