/*
 * Shows a title-and-message dialog from the OCR layout, binding its views when the view is
 * created. It sets up no content or button listeners of its own; its confirm and cancel ids are
 * the ones EnOcrButtonClickListener handles. A touch reaching the root view dismisses it.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.Animator;

public class EnOcrCommonDialog extends FrameDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;
    private RelativeLayout cancelLayout;
    private RelativeLayout confirmLayout;
    /**
     * No method here assigns this field, so it stays false and onKeyDown consumes the back key in
     * every case.
     */
    private boolean keyBackEnabled;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_en_ocr_common, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.dialog_common_title);
        contentView = view.findViewById(R.id.dialog_common_content);
        confirmLayout = view.findViewById(R.id.layout_confirm);
        cancelLayout = view.findViewById(R.id.layout_cancel);
        // Outside-touch cancel is enabled here and never turned off in this class.
        setCanceledOnTouchOutside(true);
        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // dismiss failures are only printed, and returning false leaves the touch
                        // unconsumed.
                        dismiss();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return false;
                }
            });
        }
        confirmView = view.findViewById(R.id.dialog_common_confirm);
        cancelView = view.findViewById(R.id.dialog_common_cancel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !keyBackEnabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }

    /**
     * Must be called after onCreateView, since titleView is bound there; an empty or null title
     * hides the view, and the change is reported to VdsAgent.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) titleView, View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) titleView, View.VISIBLE);
            titleView.setText(title);
        }
    }
}
