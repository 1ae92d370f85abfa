/*
 * A configurable popup with an optional icon, title, subtitle, description, cancel, OK and close
 * controls. Callers store texts, resources and listeners through the setters before the view
 * exists. onViewCreatedImpl then hides every part and reveals only the configured ones. Setter
 * calls made after the view is built are not applied, because the views are only filled once,
 * during creation. A back press or a tap on the root view notifies the key-back listener.
 */
package com.cyvorio.rc.commons.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

/**
 * 通用的带有图片、标题、描述、确定、取消的弹出框
 * <pre>
 *     showTitle
 *     title
 *     desc
 *     cancel
 *     ok
 * </pre>
 */
public class ShareSuccessDialog extends FrameDialog {

    @AttachViewStrId("iv_icon")
    private ImageView iconView;
    @AttachViewStrId("tv_title")
    private TextView titleView;
    @AttachViewStrId("tv_subTitle")
    private TextView subTitleView;
    @AttachViewStrId("tv_desc")
    private TextView descView;
    @AttachViewStrId("btn_cancel")
    private Button cancelButton;
    @AttachViewStrId("btn_ok")
    private Button okButton;
    @AttachViewStrId("btn_close")
    private Button closeButton;

    /**
     * A value of -1 means the layout's own colour or size is kept; onViewCreatedImpl applies only
     * values other than -1.
     */
    private int titleColor = -1;
    private int titleSize = -1;
    private boolean titleBold = false;
    private int okBackgroundRes;
    private int iconRes;
    private String cancelText;
    private String okText;
    private CharSequence titleText;
    private CharSequence subTitleText;
    private CharSequence descText;
    protected View.OnClickListener cancelClickListener;
    protected View.OnClickListener okClickListener;
    /**
     * Even when true, the close button appears only if no cancel text was given.
     */
    private boolean closeVisible = true;
    private OnKeyBackListener keyBackListener;
    private LinearLayout subTitleLayout;
    /**
     * Views placed into the subtitle layout by refreshSubTitleViews, in array order.
     */
    private View[] extraViews;

    public interface OnKeyBackListener{
        void onKeyBack();
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_grade_share_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

       // The views are looked up by id here, so they are set whether or not the annotated
       // injection ran.
       iconView = (ImageView) getView().findViewById(R.id.iv_icon);
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        subTitleView = (TextView) getView().findViewById(R.id.tv_subTitle);
        descView = (TextView) getView().findViewById(R.id.tv_desc);
        cancelButton = (Button) getView().findViewById(R.id.btn_cancel);
        okButton = (Button) getView().findViewById(R.id.btn_ok);
        closeButton = (Button) getView().findViewById(R.id.btn_close);
        subTitleLayout = (LinearLayout) getView().findViewById(R.id.tv_subtitle_layout);

        // Every optional part starts hidden; each block below shows a part only when its text or
        // resource was supplied, so unset parts stay gone.
        iconView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A tap on the dialog background is treated like a back press and only notifies the
        // listener; it does not dismiss the dialog by itself.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyBackListener != null) {
                    keyBackListener.onKeyBack();
                }
            }
        });

        // With an icon, the title is pushed 60dp down to clear the image; without one it sits 15dp
        // from the top.
        if (iconRes > 0) {
            iconView.setVisibility(View.VISIBLE);

            iconView.setImageResource(iconRes);
            RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
            titleParam.setMargins(0, UIUtils.dip2px(60), 0, 0);
        } else {
            RelativeLayout.LayoutParams titleParam = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
            titleParam.setMargins(0, UIUtils.dip2px(15), 0, 0);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            if (titleSize != -1) {
                titleView.setTextSize(titleSize);
            }
            if (titleBold) {
                titleView.getPaint().setFakeBoldText(true);
            }
        }
        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
            subTitleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
            descView.setVisibility(View.VISIBLE);
        }

        // The cancel listener is attached only when cancel text exists, so a listener passed with
        // empty text is never used.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(cancelClickListener);
        }

        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
            // Only a positive resource id replaces the button background; 0 keeps the layout
            // default.
            if(okBackgroundRes>0)
                okButton.setBackgroundResource(okBackgroundRes);
            okButton.setOnClickListener(okClickListener);
        }
        //取消按钮不显示的情况下显示关闭按钮
        if (TextUtils.isEmpty(cancelText) && closeVisible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        refreshSubTitleViews();
    }

    /**
     * 设置图标
     * @param resid -图标res
     */
    public void setIconRes(int resid) {
       iconRes = resid;
    }

    /**
     * 设置标题
     * @param title -标题
     */
    public void setTitle(String title) {
        // A non-null String is always a CharSequence and goes through setTitleText; null takes the
        // other branch. Both branches store the value in titleText.
        if (title instanceof CharSequence) {
            setTitleText(title);
        } else {
            titleText = title;
        }
    }

    /**
     * 设置标题文本
     * @param titleStr -标题
     */
    public void setTitleText(CharSequence titleStr) {
        titleText = titleStr;
    }

    /**
     * 设置副标题
     * @param subTitleStr -副标题
     */
    public void setSubTitleText(CharSequence subTitleStr) {
        subTitleText = subTitleStr;
    }

    /**
     * 设置取消按钮
     * @param cancel -取消按钮显示文字
     * @param cancelClickListener -取消按钮监听事件
     */
    public void setCancelButton(String cancel, View.OnClickListener
            cancelClickListener) {
        cancelText = cancel;
        this.cancelClickListener = cancelClickListener;
    }

    public void refreshSubTitleViews(){
        // Does nothing when the layout or array is missing or the array is empty, so the layout's
        // existing children remain. Otherwise it clears them and adds the extra views in order.
        if(subTitleLayout != null && extraViews != null && extraViews.length > 0){
            subTitleLayout.removeAllViews();
            for(int i = 0;i<extraViews.length;i++){
                subTitleLayout.addView(extraViews[i]);
            }
        }
    }

    @Override
    public void show(BaseUIFragment fragment) {
        super.show(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is notified on back, but the event is still passed to the superclass, which
        // handles it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyBackListener != null) {
                keyBackListener.onKeyBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
