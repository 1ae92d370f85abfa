/*
 * Builds this module's dialogs on top of CommonDialogUtils and FrameDialog. The two factory
 * methods create a centered dialog fragment, give it the scale animation and fill in its title,
 * message, button labels and listener. Neither factory shows the dialog, so the caller must do
 * that. showReadTipDialog inflates a layout, colours two phrases of a fixed message and sizes the
 * card from the window width. It returns a plain Dialog whose confirm button closes it.
 */
package com.cyvorio.chmodule.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.NewChCommonDialog;
import com.cyvorio.chmodule.playnative.dialog.ChNewStyleCommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class ChDialogUtils extends CommonDialogUtils {
    @SuppressLint("ClickableViewAccessibility")
    public static NewChCommonDialog createNewChCommonDialog(Context context, String title,
                                                    String message, String posBtn, String negBtn,
                                                    CommonDialogUtils.OnDialogButtonClickListener listener) {
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        NewChCommonDialog dlg = FrameDialog.createCenterDialog((Activity)
                context, NewChCommonDialog.class, 0);
        dlg.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dlg.setDialogContent(title, message, posBtn, negBtn, listener);
        // Touching outside closes this dialog, unlike the read tip dialog.
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    public static Dialog showReadTipDialog(Activity activity){
        View view = View.inflate(activity, R.layout.dialog_read_tip_m, null);
        TextView btnConfirm=(TextView) view.findViewById(R.id.read_confirm);
        View layout=view.findViewById(R.id.dialog_read_layout);
        TextView textView=(TextView) view.findViewById(R.id.read_tip_desc);
        String msg = "对于沙漠中的旅行者，最可怕的不是眼前无尽的荒漠，而是心中没有绿洲！";
        String keyOne = "对于沙漠中的旅行者";
        String keyTwo = "而是心中没有绿洲";
        SpannableString spannableString = new SpannableString(msg);

        // 突出关键词
        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_149dfd)),msg.indexOf(keyOne),msg.indexOf(keyOne)+ keyOne.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_fd5464)),msg.indexOf(keyTwo),msg.indexOf(keyTwo)+ keyTwo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
        //设置dialog根布局的leftmargin和rightMargin
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) layout.getLayoutParams();
        int width= UIUtils.getWindowWidth(activity);
        // Equal side margins centre a 295dp-wide card. If dip2px(295f) returns 885 and the window
        // is 1080 pixels wide, each margin is (1080-885)/2 = 97.
        layoutParams.leftMargin=(width- UIUtils.dip2px(295f))/2;
        layoutParams.rightMargin=(width- UIUtils.dip2px(295f))/2;
        layout.setLayoutParams(layoutParams);

        final Dialog dialog=createStyledDialog(activity);
        dialog.setContentView(view);
        // Touching outside leaves it open; the confirm listener below dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        btnConfirm.setOnClickListener(new View.OnClickListener(){
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the click to the GrowingIO agent before handling it.
                VdsAgent.onClick(this, view);
                // The isShowing check skips dismiss when the dialog is already off screen.
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    public static ChNewStyleCommonDialog createNewStyleCommonDialog(Context context, String title,
                                                                            String message, String posBtn, String negBtn,
                                                                            int type,
                                                                            CommonDialogUtils.OnDialogButtonClickListener listener) {
        ChNewStyleCommonDialog dlg = FrameDialog.createCenterDialog((Activity)
                context, ChNewStyleCommonDialog.class, 43);
        dlg.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        // negBtn is passed before posBtn here, the reverse of the setDialogContent call above, and
        // type travels with them.
        dlg.setButtons(title, message, negBtn, posBtn, type, listener);
        return dlg;
    }
}
