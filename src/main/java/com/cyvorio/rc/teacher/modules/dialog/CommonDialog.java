/*
 * Builds a general confirm/cancel dialog from the dialog_common layout, with an optional picture
 * header, a title, a custom content view and up to two buttons. onCreateView inflates the layout
 * and caches its views in initViews; callers then configure it through setupDialog or
 * setupDialogWithPic, which must run after the view exists because they use those cached fields.
 * Button taps report 0 for confirm and 1 for cancel to a DialogUtils.OnDialogListener without
 * dismissing, so the listener decides what follows. The back key, root-view touches and dismiss
 * are also customised, and dismiss is guarded against running twice.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class CommonDialog extends FrameDialog {
    private RelativeLayout topContainer;
    private ImageView topPic;
    private ViewGroup container;
    private View titleContainer;
    private TextView titleView;
    private View panel;
    private ScrollView scrollView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View optContainer;
    private View divider;
    /**
     * Collects the buttons that setupDialog makes visible.
     */
    private List<View> buttons;
    private View.OnClickListener buttonClickListener;
    private View belowContentView;
    /**
     * Set only by setBackKeyBlocked and read by onKeyDown; false until then.
     */
    private boolean backKeyBlocked;

    public CommonDialog() {
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(this.getActivityIn(), R.layout.dialog_common, (ViewGroup) null);
        this.initViews(view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
    }

    private void initViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        container = (ViewGroup) view.findViewById(R.id.dialog_common_container);
        container.setVisibility(View.VISIBLE);
        titleContainer = (View) view.findViewById(R.id.dialog_common_title_container);
        titleView = (TextView) view.findViewById(R.id.dialog_common_title);
        panel = view.findViewById(R.id.dialog_common_panel);
        setCanceledOnTouchOutside(true);
        divider = view.findViewById(R.id.dialog_common_devider);
        // The touch listener is attached only if FrameDialog already has a root view while
        // onCreateView is running.
        if (this.getRootView() != null) {
            this.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        CommonDialog.this.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Returning false leaves the touch unconsumed, so it still reaches other
                    // handlers after dismiss.
                    return false;
                }
            });
        }

        buttons = new ArrayList<>();
        confirmButton = (TextView) view.findViewById(R.id.dialog_common_confirm);
        cancelButton = (TextView) view.findViewById(R.id.dialog_common_cancel);
        optContainer = view.findViewById(R.id.dialog_common_opt_container);


        belowContentView = view.findViewById(R.id.view_below_content);
        topContainer = (RelativeLayout) view.findViewById(R.id.rl_dialog_top_container);
        topPic = (ImageView) view.findViewById(R.id.dialog_common_top_pic);
    }

    /**
     * A null or empty argument hides the matching part: no custom view keeps belowContentView, no
     * title hides the title row, and no button text hides that button.
     */
    public void setupDialog(View customeView, String title, String confirmText, String cancelText, final DialogUtils.OnDialogListener listener) {
        if (customeView != null) {
            this.container.addView(customeView);
            belowContentView.setVisibility(View.GONE);
            // The top header is hidden only when no picture is showing; setupDialogWithPic makes
            // the picture visible first, so its header survives a custom view.
            if( topPic.getVisibility() ==View.GONE){
                topContainer.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            // The title goes through Html.fromHtml, so it may carry simple HTML markup, and is
            // centred.
            titleView.setText(Html.fromHtml(title));
            titleView.setGravity(Gravity.CENTER);
        }

        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && view != null) {
                    // Exceptions thrown by the listener are caught and printed, so a failing
                    // listener does not break the click.
                    try {
                        int id = view.getId();
                        if (id == R.id.dialog_common_cancel) {
                            listener.onDialogResult(CommonDialog.this, 1);
                        } else if (id == R.id.dialog_common_confirm) {
                            listener.onDialogResult(CommonDialog.this, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(buttonClickListener);
            buttons.add(confirmButton);
        } else {
            confirmButton.setVisibility(View.GONE);
            // The divider shows only when both buttons have text. Example: confirm "OK" with
            // cancel null leaves confirm visible, hides cancel and the divider, and keeps the
            // button row.
            divider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(buttonClickListener);
            buttons.add(cancelButton);
        } else {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // The whole button row hides only when both texts are empty.
        if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
            optContainer.setVisibility(View.GONE);
        }

    }

    public void setupDialogWithPic(View customeView, String title, String confirmText, String cancelText, int resId ,final DialogUtils.OnDialogListener listener){
        // A resId of 0 means no picture; the header and picture keep the visibility the layout
        // gives them.
        if(resId != 0) {
            topContainer.setVisibility(View.VISIBLE);
            topPic.setVisibility(View.VISIBLE);
            topPic.setImageResource(resId);
        }
        setupDialog(customeView,title,confirmText,cancelText,listener);
    }

    public void setBackKeyBlocked(boolean backKeyBlocked) {
        // The same flag sets outside-touch cancelling: true enables it, false disables it.
        this.setCanceledOnTouchOutside(backKeyBlocked);
        this.backKeyBlocked = backKeyBlocked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With backKeyBlocked false the back key returns true here and super never sees it; with
        // it true, or for any other key, super.onKeyDown decides.
        return keyCode == KeyEvent.KEYCODE_BACK && !this.backKeyBlocked ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }

    @Override
    public void dismiss() {
        // The isShown check makes a second dismiss, such as from the root touch listener after one
        // already ran, do nothing.
        if (this.isShown()) {
            super.dismiss();
        }

    }
}
