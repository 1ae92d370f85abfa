/*
 * Builds dialogs from a class through the create methods, which instantiate the fragment, pass in
 * the activity, set the side margin and build the content view before showing. The center and
 * bottom variants only add an alignment and a matching animation style on top of create. finish
 * notifies an optional dismiss listener.
 */
package com.solsabex.framework.app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.DialogFragment;

/**
 * 弹框: 由create系列方法按类创建, 内容由onCreateView()给出, show(parent)显示, dismiss关闭
 */
public class FrameDialog<T extends BaseUIFragmentHelper> extends DialogFragment<T> {

    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }

    private OnDialogDismissListener mOnDialogDismissListener;

    /**
     * @param marginDp 内容面板左右边距(dp)
     */
    @SuppressWarnings("unchecked")
    public static <D extends FrameDialog<?>> D create(Activity activity, Class<D> clazz, int marginDp, Bundle args) {
        // Fragment.instantiate needs a public no-argument constructor on clazz and sets args as
        // the fragment's arguments.
        D dialog = (D) Fragment.instantiate(activity, clazz.getName(), args);
        dialog.setActivity(activity);
        dialog.setMargin(marginDp);
        // 内容在创建时建好, 调用方可在show之前填充
        dialog.setContent(dialog.onCreateView(args));
        return dialog;
    }

    public static <D extends FrameDialog<?>> D create(Activity activity, Class<D> clazz, int marginDp) {
        // Shorthand with null arguments.
        return create(activity, clazz, marginDp, null);
    }

    public static <D extends FrameDialog<?>> D create(Activity activity, Class<D> clazz, Bundle args) {
        // Shorthand with zero side margin.
        return create(activity, clazz, 0, args);
    }

    public static <D extends FrameDialog<?>> D createCenterDialog(Activity activity, Class<D> clazz, int marginDp, Bundle args) {
        D dialog = create(activity, clazz, marginDp, args);
        dialog.setAlign(RelativeLayout.CENTER_IN_PARENT);
        dialog.setAnimStyle(AnimStyle.STYLE_SCALE);
        return dialog;
    }

    public static <D extends FrameDialog<?>> D createCenterDialog(Activity activity, Class<D> clazz, int marginDp) {
        return createCenterDialog(activity, clazz, marginDp, null);
    }

    public static <D extends FrameDialog<?>> D createBottomDialog(Activity activity, Class<D> clazz, int marginDp, Bundle args) {
        D dialog = create(activity, clazz, marginDp, args);
        // Pinned to the parent's bottom and paired with the bottom animation style.
        dialog.setAlign(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dialog.setAnimStyle(AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    public static <D extends FrameDialog<?>> D createBottomDialog(Activity activity, Class<D> clazz, int marginDp) {
        return createBottomDialog(activity, clazz, marginDp, null);
    }

    /**
     * 弹框内容, 子类覆盖
     */
    public View onCreateView() {
        return null;
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        // Ignores the Bundle and delegates, so subclasses override only the no-argument version;
        // create calls this with args.
        return onCreateView();
    }

    public void setOnDialogDismissListener(OnDialogDismissListener listener) {
        mOnDialogDismissListener = listener;
    }

    @Override
    public void finish() {
        boolean wasFinished = isFinished();
        super.finish();
        // The listener runs only when isFinished() was false before super.finish(), so a repeated
        // finish does not notify twice.
        if (!wasFinished && mOnDialogDismissListener != null) {
            mOnDialogDismissListener.onDialogDismiss();
        }
    }
}
