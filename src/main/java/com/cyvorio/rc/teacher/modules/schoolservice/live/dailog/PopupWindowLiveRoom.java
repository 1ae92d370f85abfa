/*
 * An anchored popup with an optional title and two text buttons, created lazily and reused across
 * calls. show stores the three strings and dismisses any popup already visible. It then calls
 * showPopup to inflate or reuse the content view and show it relative to the anchor, bindViews to
 * look up the text views and wire the two buttons, and fillViews to write the text. bindViews must
 * follow showPopup, because showPopup may replace contentView. An empty title collapses the title
 * row, and either button calls the matching OnClickItemListener method and then closes the popup.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

public class PopupWindowLiveRoom implements View.OnClickListener {

    private FragmentActivity activity;
    private View anchorView;
    /**
     * Created on the first show and reused afterwards; its content view may be swapped for a
     * freshly inflated one.
     */
    private PopupWindow popupWindow;
    private View contentView;

    /**
     * Set on each show call; fillViews replaces an empty value with spaces, and the next show
     * overwrites that.
     */
    private String titleText;
    private String leftText;
    private String rightText;

    private TextView titleView;
    private TextView leftView;
    private TextView rightView;

    private OnClickItemListener clickItemListener;

    public PopupWindowLiveRoom(FragmentActivity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public void show(String title, String leftText, String rightText) {
        titleText = title;
        this.leftText = leftText;
        this.rightText = rightText;
        // The same window object is shown again below, so a copy still on screen is hidden first.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        showPopup();
        bindViews();
        fillViews();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        // Only the first show inflates here; later untitled shows reuse the existing view with
        // whatever sizes fillViews left on it.
        if (contentView == null) {
            contentView = View.inflate(activity, R.layout.popup_live_room_unify, null);
        } else if (!TextUtils.isEmpty(titleText) && popupWindow != null) {
            // A fresh content view restores the title row and height that an untitled show may
            // have collapsed.
            contentView = View.inflate(activity, R.layout.popup_live_room_unify, null);
            popupWindow.setContentView(contentView);
        }

        if (popupWindow == null) {
            // The last argument makes the popup focusable, so it takes input focus while it is
            // shown.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        if (TextUtils.isEmpty(titleText)) {
            // Places the popup so that a width of screenWidth*150/375 is centred on the anchor's
            // midpoint. For a 100px anchor on a 750px screen: 50 - 750*150/375/2 = 50 - 150 =
            // -100.
            int xOffset = anchorView.getWidth() / 2 - UIUtils.getScreenWidth(activity) * 150 / 375 / 2;
            // The unary minus applies first and integer division truncates toward zero. A 41px
            // anchor gives -41/2 = -20, and times 3 that is -60, so the popup moves 60px up from
            // its usual place below the anchor.
            int yOffset = -anchorView.getHeight() / 2 * 3;
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
            VdsAgent.showAsDropDown(popupWindow, anchorView, xOffset, yOffset);
        } else {
            int xOffset = anchorView.getWidth() / 2 - UIUtils.getScreenWidth(activity) * 150 / 375 / 2;
            // A titled popup is moved a further 40dp, converted to pixels, above the untitled
            // position.
            int yOffset = -anchorView.getHeight() / 2 * 3 - UIUtils.dip2px(40.0F);
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
            VdsAgent.showAsDropDown(popupWindow, anchorView, xOffset, yOffset);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }
    
    /**
     * Runs on every show, because contentView may have been re-inflated and the old references
     * would then point at a detached view.
     */
    private void bindViews() {
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        leftView = (TextView) contentView.findViewById(R.id.tv_left);
        rightView = (TextView) contentView.findViewById(R.id.tv_right);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }
    
    private void fillViews() {
        // With no title, the title row shrinks to zero height with no margins and the content view
        // is set to 50dp tall. These edits stay on the reused contentView until a titled show
        // inflates a new one.
        if (TextUtils.isEmpty(titleText)) {
            titleText = "           ";
            contentView.getLayoutParams().height = UIUtils.dip2px(50.0F);
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).bottomMargin = 0;
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin = 0;
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).rightMargin = 0;
            titleView.getLayoutParams().height = 0;
        }
        titleView.setText(titleText);
        leftView.setText(leftText);
        rightView.setText(rightText);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // The listener is called before the popup closes; without one, either button only
            // dismisses the popup.
            case R.id.tv_left:
                if (clickItemListener != null) {
                    clickItemListener.onLeftClick();
                }
                dismiss();
                break;
            case R.id.tv_right:
                if (clickItemListener != null) {
                    clickItemListener.onRightClick();
                }
                dismiss();
                break;
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        clickItemListener = listener;
    }

    public interface OnClickItemListener {
        void onLeftClick();
        void onRightClick();
    }
}
