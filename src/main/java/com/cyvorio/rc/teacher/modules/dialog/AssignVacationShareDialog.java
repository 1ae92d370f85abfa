/*
 * Share chooser. The close icon dismisses the dialog, and each of the four share buttons dismisses
 * it and passes a number to the OnShareToListener: 1 for share_weixin_btn, 2 for
 * share_friends_circle_btn, 3 for share_qq_btn and 4 for share_qq_zone_btn. A ClassItem is read
 * from savedInstanceState under "class_info".
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 寒暑假作业分享分享弹窗
 * 
 */
public class AssignVacationShareDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Set through setOnShareToListener; while it is null, a share tap only dismisses the dialog.
     */
    private OnShareToListener shareListener;

    /**
     * Loaded from the "class_info" key in onCreateView when a saved bundle exists.
     */
    private ClassItem classInfo;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        if (savedInstanceState != null){
            classInfo = (ClassItem)savedInstanceState.getSerializable("class_info");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_assign_vacation_share,null);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The close icon dismisses the dialog without calling the listener.
        super.onViewCreatedImpl(view, savedInstanceState);
        ((ImageView)view.findViewById(R.id.iv_dialog_close)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
					@Instrumented
                    public void onClick(View v) {
						VdsAgent.onClick(this,v);
                        dismiss();
                    }
                }
        );

        view.findViewById(R.id.share_weixin_btn).setOnClickListener(this);
        view.findViewById(R.id.share_friends_circle_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_btn).setOnClickListener(this);
        view.findViewById(R.id.share_qq_zone_btn).setOnClickListener(this);
    }

    @Override
	@Instrumented
    public void onClick(View v) {
		VdsAgent.onClick(this,v);
        // The default of 1 is the share_weixin_btn value, and it is also what any id outside the
        // switch would report.
        int shareType = 1;
        switch (v.getId()){
            case R.id.share_weixin_btn:
                shareType = 1;
                break;
            case R.id.share_friends_circle_btn:
                shareType = 2;
                break;
            case R.id.share_qq_btn:
                shareType = 3;
                break;
            case R.id.share_qq_zone_btn:
                shareType = 4;
                break;
        }
        // The dialog is dismissed before the listener runs.
        dismiss();
        if (shareListener != null){
            shareListener.onShareTo(shareType);
        }
    }

    public void setOnShareToListener(OnShareToListener listener){
        shareListener = listener;
    }

    public interface OnShareToListener{
        /**
         * shareTo is 1 to 4, as mapped in onClick.
         */
        void onShareTo(int shareTo);
    }

}
