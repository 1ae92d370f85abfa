/*
 * Shows the outcome of a class handover that this teacher started: the class icon, name, code and
 * student count. It uses either an accepted layout (green mark, star area, divider) or a declined
 * one (red mark and an optional message). All content comes from the TransferClassInfo in the
 * creation bundle. A button click stores 0 or 1, dismisses, and passes the value to the listener,
 * while the close icon only logs and dismisses. finish() always posts a step to DialogManager that
 * shows the next result notice or, if there is none, the next dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 班级转让结果
 */
public class TransferClassResultDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Null when the bundle is null or lacks the key. In that case no content is filled and the
     * close icon logs no event.
     */
    private OnlineDialogInfo.TransferClassInfo transferInfo;
    private int clickResult;//0:取消，1:确认
    private OnBtnClickListener listener;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            transferInfo = (OnlineDialogInfo.TransferClassInfo) bundle.getSerializable("transfer_class_info");
        }

        return View.inflate(getActivityIn(), R.layout.dialog_transfer_class_result, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle bundle) {
        super.onViewCreatedImpl(contentView, bundle);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        ImageView iv = (ImageView) contentView.findViewById(R.id.iv_class_icon);
        TextView tvClassName = (TextView) contentView.findViewById(R.id.tv_class_name);
        TextView tvClassCode = (TextView) contentView.findViewById(R.id.tv_class_code);
        TextView tvClassNum = (TextView) contentView.findViewById(R.id.tv_class_num);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_btn_cancel);
        RelativeLayout llStarView = (RelativeLayout) contentView.findViewById(R.id.rl_star_view);
        tvCancel.setOnClickListener(this);
        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_btn_confirm);
        tvConfirm.setOnClickListener(this);
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_dialog_close);
        // This separate listener bypasses onClick, so the close icon never changes clickResult or
        // calls the OnBtnClickListener.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Reads transferInfo with a null check, like onViewCreatedImpl below.
                if (transferInfo != null && transferInfo.accepted) {
                    BoxLogUtils.logEvent("zjb30");
                } else if (transferInfo != null) {
                    BoxLogUtils.logEvent("zjb33");
                }
                dismiss();
            }
        });

        RelativeLayout rlRefuseLayout = (RelativeLayout) contentView.findViewById(R.id.rl_refuse_layout);
        TextView tvRefuseReason = (TextView) contentView.findViewById(R.id.tv_refuse_reason);
        ImageView ivTopBg = (ImageView) contentView.findViewById(R.id.iv_top_bg);
        ImageView ivTopPic = (ImageView) contentView.findViewById(R.id.iv_top_pic);

        View lineView = contentView.findViewById(R.id.view_bottom);//横线

        if (transferInfo != null) {
            ImageUtil.displayImage(transferInfo.classIcon, iv, R.drawable.icon_class_genric);
            tvTitle.setText(transferInfo.title);
            tvClassName.setText(transferInfo.className);
            tvClassCode.setText("班级号" + transferInfo.classCode);
            tvClassNum.setText(transferInfo.studentCount + "人");

            // Each branch sets every toggled view explicitly and reports each visibility change to
            // VdsAgent. Because of this, the result does not depend on the layout's default
            // visibility.
            if (transferInfo.accepted) {//接收
                ivTopBg.setImageResource(R.drawable.bg_circle_padding_green);
                ivTopPic.setImageResource(R.drawable.transfer_class_access);
                lineView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(lineView, View.VISIBLE);
                llStarView.setVisibility(View.VISIBLE);//五角星
                VdsAgent.onSetViewVisibility(llStarView, View.VISIBLE);
                rlRefuseLayout.setVisibility(View.GONE);//拒绝文案
                VdsAgent.onSetViewVisibility(rlRefuseLayout, View.GONE);
                // The confirm label depends only on whether activityUrl is empty. A non-empty URL
                // gives the activities text, and null or "" gives "确认". This dialog does not read
                // the URL any further.
                if (!TextUtils.isEmpty(transferInfo.activityUrl))
                    tvConfirm.setText("查看更多新学期活动");
                else
                    tvConfirm.setText("确认");
                BoxLogUtils.logEvent("zjb29");
            } else {//拒绝
                ivTopBg.setImageResource(R.drawable.bg_circle_padding_red);
                ivTopPic.setImageResource(R.drawable.transfer_class_refuse);
                lineView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(lineView, View.GONE);
                llStarView.setVisibility(View.GONE);//五角星
                VdsAgent.onSetViewVisibility(llStarView, View.GONE);
                // The message row appears only when refuseReason is non-empty, shown with the
                // "留言:" prefix. TextUtils.isEmpty treats null and "" the same, so either hides the
                // row.
                if (!TextUtils.isEmpty(transferInfo.refuseReason)) {
                    rlRefuseLayout.setVisibility(View.VISIBLE);//拒绝文案，且有拒绝理由展示
                    VdsAgent.onSetViewVisibility(rlRefuseLayout, View.VISIBLE);
                    tvRefuseReason.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tvRefuseReason, View.VISIBLE);
                    tvRefuseReason.setText("留言:" + transferInfo.refuseReason);
                } else {
                    rlRefuseLayout.setVisibility(View.GONE);//拒绝文案，但是无拒绝理由展示
                    VdsAgent.onSetViewVisibility(rlRefuseLayout, View.GONE);
                }
                // In the declined layout the confirm button is labelled as a new handover. A 1
                // passed to the listener therefore comes from that button.
                tvConfirm.setText("再次转让");
                BoxLogUtils.logEvent("zjb32");
            }

        }
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Reset first so that a click from any other view reports 0, the same as cancel.
        clickResult = 0;
        switch (view.getId()) {
            case R.id.tv_btn_cancel:
                clickResult = 0;
                break;
            case R.id.tv_btn_confirm:
                clickResult = 1;
                break;
        }
        dismiss();
        if (listener != null) {
            listener.onButtonClick(clickResult);
        }
    }

    /**
     * Holds one listener; a later call replaces it, and null turns off the callback.
     */
    public void setListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives 0 for cancel or 1 for confirm. The confirm label shown depends on the accepted flag
     * and activityUrl.
     */
    public interface OnBtnClickListener {
        void onButtonClick(int btnNum);
    }

    @Override
    public void finish() {
        super.finish();
        // Unlike the process dialog, the next result notice is always queued, whatever was
        // clicked; the 500 ms delay lets this dialog close first. Once no notice is left, the
        // dialog queue goes on.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DialogManager.getInstance().scheduleNextResultNotice()) {
                    DialogManager.getInstance().showNextDialog();
                }
            }
        }, 500L);
    }
}
