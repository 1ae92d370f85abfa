/*
 * Builds a general dialog on FrameDialog from the dialog_common layout, with an optional title, an
 * icon, a caller-supplied content view and up to two buttons. onCreateView inflates the layout and
 * initViews caches its views, so setupContent can run only after the view exists. Button clicks
 * reach one listener as index 0 for confirm and 1 for cancel. The cancelable flag governs both
 * outside touches and the back key.
 */
package com.cyvorio.rc.commons.xutils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class CommonDialog extends FrameDialog {
    private ViewGroup container;

    private View titleContainer;

    private TextView titleView;

    private View panel;

    private ImageView iconView;

    private View divider;

    private List<View> buttons;

    private TextView confirmButton;

    private TextView cancelButton;

    private View optContainer;

    private View.OnClickListener buttonClickListener;

    /**
     * Defaults to false, so the back key is swallowed until setCancelable(true) is called.
     */
    private boolean cancelable;

    @Override
    public View onCreateView() {
        View dialogView = View.inflate(getActivityIn(), R.layout.dialog_common, null);
        initViews(dialogView);
        return dialogView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    private void initViews(View dialogView) {
        container = (ViewGroup) dialogView.findViewById(R.id.dialog_common_container);
        container.setVisibility(View.VISIBLE);
        // Every visibility change in this class is paired with a matching VdsAgent call so that
        // the GrowingIO SDK sees it.
        VdsAgent.onSetViewVisibility(container, View.VISIBLE);
        titleContainer = dialogView.findViewById(R.id.dialog_common_title_container);
        titleView = (TextView) dialogView.findViewById(R.id.dialog_common_title);
        panel = dialogView.findViewById(R.id.dialog_common_panel);
        iconView = (ImageView) dialogView.findViewById(R.id.dialog_common_icon);
        // Cancelling on an outside touch starts enabled here; setCancelable later overrides it.
        this.setCanceledOnTouchOutside(true);
        divider = dialogView.findViewById(R.id.dialog_common_devider);
        // Any touch on the root view dismisses the dialog, whatever the cancelable flag is;
        // returning false leaves the touch unconsumed.
        if (getRootView() != null) getRootView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        buttons = new ArrayList<>();
        confirmButton = (TextView) dialogView.findViewById(R.id.dialog_common_confirm);
        cancelButton = (TextView) dialogView.findViewById(R.id.dialog_common_cancel);
        optContainer = dialogView.findViewById(R.id.dialog_common_opt_container);
    }


    /**
     * Must follow onCreateView, since every view field it touches is set in initViews; the
     * listener may be null.
     */
    public void setupContent(View contentView, String title, String confirmButtonText, String cancelButtonText, int iconResId, final CommonDialogUtils.OnDialogButtonClickListener listener) {

        // The caller's view goes into the container, and an empty or null title hides the whole
        // title area.
        container.addView(contentView);
        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleContainer, View.GONE);
        } else {
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
        }
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
        // A non-zero icon resource shows the icon and pushes both the panel and the content
        // container down by 28dp.
        if (iconResId != 0) {
            panelParams.topMargin =UIUtils.dip2px(28.0F);
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams)container.getLayoutParams()).topMargin = UIUtils.dip2px(28.0F);

        }

        buttonClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicks are ignored without a listener, and an exception thrown by the listener
                // is printed rather than propagated.
                if (listener == null || v == null) {
                    return;
                }
                try {
                    int id = v.getId();
                    if (id == R.id.dialog_common_confirm) {
                        listener.onButtonClick(CommonDialog.this, 0);
                    } else if (id == R.id.dialog_common_cancel) {
                        listener.onButtonClick(CommonDialog.this, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // A button with empty text stays hidden and unwired, and either missing button also hides
        // the divider, so the divider can remain only when both buttons are shown.
        if (!TextUtils.isEmpty(confirmButtonText)) {
            confirmButton.setText(confirmButtonText);
            confirmButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(confirmButton, View.VISIBLE);
            confirmButton.setOnClickListener(buttonClickListener);
            buttons.add(confirmButton);
        } else {
            confirmButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(confirmButton, View.GONE);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
        }

        if (!TextUtils.isEmpty(cancelButtonText)) {
            cancelButton.setText(cancelButtonText);
            cancelButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(cancelButton, View.VISIBLE);
            cancelButton.setOnClickListener(buttonClickListener);
            buttons.add(cancelButton);
        } else {
            cancelButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(cancelButton, View.GONE);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
        }

        // With no button text at all, the whole button row is hidden.
        if (TextUtils.isEmpty(confirmButtonText) && TextUtils.isEmpty(cancelButtonText)) {
            optContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(optContainer, View.GONE);
        }
    }

    /**
     * Sets both outside-touch cancelling and the back-key rule from one flag.
     */
    public void setCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key instead of passing it to FrameDialog's handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }
}
