/*
 * Routes taps inside a long-press menu to an OnClickItemListener by view id (copy, back, delete),
 * then closes the popup.
 */
package com.cyvorio.rc.teacher.modules.im.chat;

import android.view.View;
import android.widget.PopupWindow;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;

/**
 * @description：消息长按弹窗
 */

public class ChatPopupWindow implements View.OnClickListener {

    private final static String TAG = "ChatPopupWindow";

    private PopupWindow popupWindow;
    private OnClickItemListener itemClickListener;

    /**
     * The null check lets dismissal be requested even when no popup window has been set.
     */
    public void dismissPopup(){
        if(popupWindow != null){
           popupWindow.dismiss();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Ids other than the three menu items fire no callback but still reach the dismissal
        // below.
        switch (v.getId()){
            case R.id.tv_copy:
                if(itemClickListener != null){
                    itemClickListener.onCopyClick();
                }
                break;
            case R.id.tv_back:
                if(itemClickListener != null){
                    itemClickListener.onBackClick();
                }
                break;
            case R.id.tv_delete:
                if(itemClickListener != null){
                    itemClickListener.onDeleteClick();
                }
                break;
        }
        // Runs after every tap, so the menu closes whether or not a listener is set.
        dismissPopup();
    }

    public interface OnClickItemListener{
        void onCopyClick();
        void onBackClick();
        void onDeleteClick();
    }
}
