/*
 * Shows a small popup with one or two text buttons above an anchor view and reports which button
 * was tapped to a listener. show stores both texts, dismisses any window that is already open,
 * shows the popup, then looks up the buttons and fills them in. The inflated content view and the
 * PopupWindow are each created on the first show and reused on every later call. When the right
 * text is empty, the right button and its divider are hidden so that only the left button remains.
 * A tap on either button notifies the listener, if one is set, and then closes the window.
 */
package com.cyvorio.rc.teacher.widgets;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

/**
 * popwindow的窗口
 */

public class CyvoRioSimplePopupWindow implements View.OnClickListener {

    private PopupWindow popupWindow;
    private FragmentActivity activity;
    private View contentView;
    private TextView leftButton;
    private TextView rightButton;
    private String leftText;
    private String rightText;


    private OnClickItemListener clickListener;
    private View dividerLine;
    private View anchorView;

    /**
     * Only stores the activity and the anchor; nothing is inflated until the first call to show.
     */
    public CyvoRioSimplePopupWindow(FragmentActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    /**
     * The anchor should already be laid out, because the vertical offset is read from its current
     * height; an anchor of height 0 is only lifted by 30 dp.
     */
    public void show(String left, String right) {
        leftText = left;
        rightText = right;
        // The reused PopupWindow is dismissed first, so the same instance is never shown again
        // while it is still showing.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        showPopup();
        bindViews();
        bindData();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        if (contentView == null) {
            contentView = View.inflate(activity, R.layout.popup_konw_box, null);
        }
        if (popupWindow == null) {
            // The last argument makes the window focusable.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // The popup is shifted right by a third of the screen width, e.g. 360 px on a 1080 px wide
        // screen, measured from the anchor's left edge.
        int offsetX = UIUtils.getScreenWidth(activity) / 3;
        // showAsDropDown puts the top at the anchor's bottom. Subtracting the anchor height and
        // 30 dp lifts it above the anchor's top.
        int offsetY = -anchorView.getHeight() - ViewUtil.dpToPx(30f);
        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
        // VdsAgent receives the same arguments right after the real show call.
        VdsAgent.showAsDropDown(popupWindow, anchorView, offsetX, offsetY);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * This must run after showPopup, which creates contentView. On later shows it finds the same
     * reused views again and sets this object as their click listener once more.
     */
    private void bindViews() {
        leftButton = (TextView) contentView.findViewById(R.id.tv_left);
        rightButton = (TextView) contentView.findViewById(R.id.tv_right);
        dividerLine = contentView.findViewById(R.id.view_line);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    private void bindData() {
        leftButton.setText(leftText);
        // TextUtils.isEmpty treats null and "" alike, so show(text, null) gives a single-button
        // popup. The else branch is needed because the reused views may have been hidden by an
        // earlier call.
        if (TextUtils.isEmpty(rightText)) {
            dividerLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dividerLine, View.GONE);
            rightButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rightButton, View.GONE);
        } else {
            dividerLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(dividerLine, View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rightButton, View.VISIBLE);
            rightButton.setText(rightText);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The listener runs before dismiss, so the callback runs while the popup is still showing.
        // Clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.tv_right:
                if (clickListener != null) {
                    clickListener.onRightClick();
                }
                dismiss();
                break;
            case R.id.tv_left:
                if (clickListener != null) {
                    clickListener.onLeftClick();
                }
                dismiss();
                break;

        }

    }


    public void setOnClickItemListener(OnClickItemListener listener) {
        this.clickListener = listener;
    }

    public interface OnClickItemListener {
        void onLeftClick();

        void onRightClick();
    }
}
