/*
 * Shows a queued message dialog with an optional title, subtitle, description, OK and cancel
 * buttons, and a close button, all configured through fields before its view is built.
 * onViewCreatedImpl first hides every text view and button. It then reveals only those whose text
 * is non-empty, applies optional colors, sizes and listeners, narrows the bottom bar when a button
 * is missing, and last fills the subtitle area with custom views. Showing goes through
 * DialogQueueFragment, so the dialog waits its turn in the shared queue. The back key is swallowed
 * while cancelable is false.
 */
package com.cyvorio.rc.teacher.modules.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

public class CyvoRioDialog extends DialogQueueFragment {

    @AttachViewId(R.id.tv_title)
    private TextView titleView;

    @AttachViewId(R.id.tv_subTitle)
    private TextView subTitleView;

    @AttachViewId(R.id.tv_desc)
    private TextView descView;

    @AttachViewId(R.id.btn_cancel)
    private TextView cancelView;

    @AttachViewId(R.id.btn_ok)
    private TextView okView;

    @AttachViewId(R.id.btn_close)
    private Button closeButton;

    @AttachViewId(R.id.ll_bottom_btn)
    private View bottomBtnLayout;

    @AttachViewId(R.id.rl_frame)
    private RelativeLayout frameLayout;

    private LinearLayout subTitleLayout;

    /**
     * Each text part is displayed only when non-empty, so null or an empty value leaves its view
     * hidden.
     */
    private CharSequence titleText;
    private CharSequence subTitleText;
    private CharSequence descText;

    private String cancelText;
    private String okText;

    private boolean cancelable = true;

    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;

    /**
     * -1 means unset: color and size are applied only when they differ from -1, otherwise the
     * layout's styling stays; the subtitle fields below follow the same rule.
     */
    private int titleColor = -1;
    private int titleSize = -1;
    private boolean titleBold = false;

    private int subTitleColor = -1;
    private int subTitleSize = -1;
    private boolean subTitleBold = false;

    /**
     * Applied to the OK button only when positive, so the default 0 keeps the layout's background.
     */
    private int okBackgroundRes;

    /**
     * Views put into the subtitle layout by fillSubTitleLayout; null or an empty array leaves that
     * layout untouched.
     */
    private View[] customViews;

    /**
     * The close button appears only when this is true and there is no cancel text.
     */
    private boolean showCloseButton = true;

    private int reservedInt = -1;

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_cyvorio, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // getInt returns -1 when the key is absent, and the fallback is 0 when there are no
        // arguments; both fail the positive check, so the background changes only for a real
        // resource id.
        int bgId = getArguments() != null ? getArguments().getInt("rootViewBgColor", -1) : 0;
        if (bgId > 0)
            mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), bgId));

        // Views are looked up again from the inflated view, so these fields point at this view
        // instance; subTitleLayout has no annotation and is found only here.
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        subTitleView = (TextView) getView().findViewById(R.id.tv_subTitle);
        descView = (TextView) getView().findViewById(R.id.tv_desc);
        cancelView = (TextView) getView().findViewById(R.id.btn_cancel);
        okView = (TextView) getView().findViewById(R.id.btn_ok);
        closeButton = (Button) getView().findViewById(R.id.btn_close);
        subTitleLayout = (LinearLayout) getView().findViewById(R.id.tv_subtitle_layout);

        // Everything starts hidden, so each block below only has to reveal what has text; the
        // close button's listener just dismisses.
        titleView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        okView.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView
                .getLayoutParams();

        RelativeLayout.LayoutParams frameLayoutParams = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            if (titleColor != -1)
                titleView.setTextColor(titleColor);
            if (titleSize != -1)
                titleView.setTextSize(titleSize);
            if (titleBold)
                titleView.getPaint().setFakeBoldText(true);
        }

        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
            subTitleView.setVisibility(View.VISIBLE);
            if (subTitleColor != -1)
                subTitleView.setTextColor(subTitleColor);
            if (subTitleSize != -1)
                subTitleView.setTextSize(subTitleSize);
            if (subTitleBold)
                subTitleView.getPaint().setFakeBoldText(true);
        }

        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
            descView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(cancelListener);
        } else {
            // With only one button the bottom bar is narrowed to a fixed 180 dp width, converted through
            // ViewUtil.dpToPx.
            bottomBtnLayout.getLayoutParams().width = ViewUtil.dpToPx(180.0F);
        }

        if (!TextUtils.isEmpty(okText)) {
            okView.setText(okText);
            okView.setVisibility(View.VISIBLE);
            if (okBackgroundRes > 0)
                okView.setBackgroundResource(okBackgroundRes);
            okView.setOnClickListener(okListener);
        } else {
            // The same narrowing applies when the OK text is missing; both branches write the same
            // width, so one or two missing buttons give 180 dp.
            bottomBtnLayout.getLayoutParams().width = ViewUtil.dpToPx(180.0F);
        }

        // Example: with no cancel text and showCloseButton true, the close button shows; any
        // cancel text hides it whatever the flag says.
        if (TextUtils.isEmpty(cancelText) && showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        // Runs after the subtitle view is set up, so custom views go into the layout found above.
        fillSubTitleLayout();
    }

    @Override
    public void setTitle(String title) {
        // The check is false only for null, which then clears titleText through the else branch.
        if (title instanceof CharSequence) {
            setTitleText((CharSequence) title);
        } else {
            titleText = title;
        }
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    /**
     * 将自定义视图填入副标题区域
     */
    public void fillSubTitleLayout() {
        if (subTitleLayout != null && customViews != null && customViews.length > 0) {
            // Clearing first keeps repeated calls from duplicating views; the array order is the
            // on-screen order.
            subTitleLayout.removeAllViews();
            for (int i = 0; i < customViews.length; i++) {
                subTitleLayout.addView(customViews[i]);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so a non-cancelable dialog stays open; other keys
        // go to the parent handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show(BaseUIFragment parent) {
        // Goes through DialogQueueFragment.show, which queues this dialog instead of displaying it
        // directly.
        super.show(parent);
    }


}
