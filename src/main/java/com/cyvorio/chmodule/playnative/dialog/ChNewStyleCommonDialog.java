/*
 * Shows a two-button dialog with a title and a message, reports which button was pressed through a
 * callback, and can make the back key inert. onCreateView inflates the layout and caches the four
 * text views, so setButtons must run after the view exists; before that, those fields are still
 * null. setTouchOutsideCancelable keeps one flag that governs both outside-touch dismissal and, in
 * onKeyDown, whether back reaches the base class.
 */
package com.cyvorio.chmodule.playnative.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class ChNewStyleCommonDialog extends FrameDialog {

    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;

    private View.OnClickListener buttonClickListener;

    /**
     * Mirrors the value passed to setTouchOutsideCancelable. It is false by default, so back is
     * swallowed until that method enables cancelling.
     */
    private boolean canceledOnTouchOutside;

    @Override
    public View onCreateView() {
        View contentView = View.inflate(getActivityIn(), R.layout.layout_new_style_common_dialog, null);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView){
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        this.contentView = (TextView) contentView.findViewById(R.id.tv_content);
        cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) contentView.findViewById(R.id.tv_confirm);
    }

    /**
     * index picks which button is drawn highlighted, with white text on the rounded blue
     * background: 0 highlights confirm, 1 highlights cancel, and any other value leaves both as
     * laid out. listener is called directly on click, so it must not be null.
     */
    public void setButtons(String title,String content, String btCancel,String btConfirm,final int index,final CommonDialogUtils.OnDialogButtonClickListener listener){
        titleView.setText(title);
        this.contentView.setText(content);
        cancelButton.setText(btCancel);
        confirmButton.setText(btConfirm);

        // confirm reports 0, cancel reports 1
        buttonClickListener = new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (v.getId() == R.id.tv_confirm) {
                    listener.onButtonClick(ChNewStyleCommonDialog.this,0);
                } else if (v.getId() == R.id.tv_cancel) {
                    listener.onButtonClick(ChNewStyleCommonDialog.this,1);
                }
            }
        };
        // One shared listener serves both buttons and tells them apart by view id.
        confirmButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        if (index == 0){
            confirmButton.setTextColor(getActivityIn().getResources().getColor(R.color.white));
            confirmButton.setBackgroundResource(R.drawable.bg_corner_15_color_85cdfb);
        }else if(index == 1){
            cancelButton.setTextColor(getActivityIn().getResources().getColor(R.color.white));
            cancelButton.setBackgroundResource(R.drawable.bg_corner_15_color_85cdfb);
        }
    }

    public void setTouchOutsideCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        canceledOnTouchOutside = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the dialog stays open unless cancelling was enabled.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canceledOnTouchOutside) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
