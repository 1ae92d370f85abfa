/*
 * Builds a general dialog from one inflated layout with an optional top picture, a title, custom
 * content and up to two buttons. createView inflates the layout and caches its child views through
 * initViews. setupDialog must run after that, because it fills those cached views and hides the
 * ones whose arguments are empty. Button taps go through one shared listener that maps the confirm
 * view to index 0 and the cancel view to index 1. dismiss acts only while the dialog is shown, and
 * the back key is swallowed while backDisabled is true.
 */
package com.cyvorio.fs.xutils;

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

import com.cyvorio.fs.R;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述 通用的dialog，有标题、内容、按钮
 */
public class FSCommonDialog extends FSFrameDialog {

    private ScrollView scrollView;
    private ImageView topPic;
    private ViewGroup container;
    private View titleContainer;  // if title is empty, this should be gone
    private TextView titleView;
    private View divider;
    /**
     * Collects the buttons that setupDialog made visible, confirm first and then cancel.
     */
    private List<View> buttons;
    private TextView confirmView;
    private TextView cancelView;
    private boolean backDisabled;
    private View.OnClickListener buttonClickListener;
    private View optContainer;
    private View belowContentView;
    private RelativeLayout topContainer;


    @Override
    public View createView(Bundle savedInstanceState) {
        View v = View.inflate(getActivityIn(), R.layout.fs_dialog_common, null);
        initViews(v);
        return v;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    private void initViews(View v) {
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        topPic = (ImageView) v.findViewById(R.id.dialog_common_top_pic);
        container = (ViewGroup) v.findViewById(R.id.dialog_common_container);
        container.setVisibility(View.VISIBLE);
        titleContainer = v.findViewById(R.id.dialog_common_title_container);
        titleView = (TextView) v.findViewById(R.id.dialog_common_title);
        setCanceledOnTouchOutside(true);
        divider = v.findViewById(R.id.dialog_common_devider);
        if (getRootView() != null) {
            // Any touch on the root view dismisses the dialog. Returning false leaves the event
            // for other handlers, and a failing dismiss is only printed.
            getRootView().setOnTouchListener(new View.OnTouchListener() {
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
        }
        buttons = new ArrayList<View>();
        confirmView = (TextView) v.findViewById(R.id.dialog_common_confirm);
        cancelView = (TextView) v.findViewById(R.id.dialog_common_cancel);
        optContainer = v.findViewById(R.id.dialog_common_opt_container);
        belowContentView = v.findViewById(R.id.view_below_content);
        topContainer = (RelativeLayout) v.findViewById(R.id.rl_dialog_top_container);
    }

    public void setupDialog(View contentView, String title, String confirmText, String cancelText, final FSDialogUtils.OnDialogListener listener) {
        // With custom content, the placeholder below the content is hidden, and the top container
        // is hidden too unless the top picture is visible.
        if (contentView != null) {
            container.addView(contentView);
            belowContentView.setVisibility(View.GONE);
            if (topPic.getVisibility() == View.GONE) {
                topContainer.setVisibility(View.GONE);
            }
        }

        // A null or empty title hides the whole title row; otherwise the title is parsed as HTML
        // and centered.
        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            titleView.setText(Html.fromHtml(title));
            titleView.setGravity(Gravity.CENTER);
        }

        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on views other than the two buttons are ignored, and exceptions from the
                // listener are printed rather than propagated.
                if (listener != null && v != null) {
                    try {
                        if (v.getId() == R.id.dialog_common_confirm) {
                            listener.onDialogButtonClick(FSCommonDialog.this, 0);
                        } else if (v.getId() == R.id.dialog_common_cancel) {
                            listener.onDialogButtonClick(FSCommonDialog.this, 1);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Hiding either button also hides the divider, so the divider keeps its layout visibility
        // only when both texts are non-empty.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
            confirmView.setVisibility(View.VISIBLE);
            confirmView.setOnClickListener(buttonClickListener);
            buttons.add(confirmView);
        } else {
            confirmView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(buttonClickListener);
            buttons.add(cancelView);
        } else {
            cancelView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // With no button text at all, the whole button row is hidden.
        if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText))
            optContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed while backDisabled is true; every other key goes to the base
        // class.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (backDisabled) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Animator getOutAnimator() {
        return super.getOutAnimator();
    }

    @Override
    public void dismiss() {
        // A call made while the dialog is not shown does nothing.
        if (isShown()){
            super.dismiss();

        }
    }


}
