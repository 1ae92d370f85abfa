/*
 * Shows a class that another teacher is handing over, so the receiving teacher can accept or
 * decline it. It shows the class name, code and student count, a note from the sending teacher,
 * and that teacher's name and phone. Data comes from the creation bundle as a TransferClassInfo, a
 * ClassItem, or both; when both are present, the ClassItem's teacher entry is applied second and
 * overwrites the texts. A button click stores 0 or 1 in clickResult, dismisses, and passes the
 * value to the listener set through setListener. finish() then hands control to DialogManager,
 * which either queues the next notice or shows the next dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineTeacherInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.UnderlineTextView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 班级接收
 */
public class TransferClassProcessDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Second source of the displayed data, of which only teacherItem is read. When teacherItem is
     * null, the transferInfo values stay on screen.
     */
    private ClassItem classItem;
    private OnlineDialogInfo.TransferClassInfo transferInfo;
    private int clickResult;//0:取消，1:确认
    private OnBtnClickListener listener;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            // Either value may be absent. A null bundle leaves both null, and the view then keeps
            // the layout's default texts, apart from the button labels.
            transferInfo = (OnlineDialogInfo.TransferClassInfo) bundle.getSerializable("transfer_class_info");
            classItem = (ClassItem) bundle.getSerializable("class_item");
        }
        // Logged each time the view is created, before any data is shown.
        BoxLogUtils.logEvent("zjb24");
        return View.inflate(getActivityIn(), R.layout.dialog_transfer_class_process, null);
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
        tvCancel.setOnClickListener(this);
        TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_btn_confirm);
        tvConfirm.setOnClickListener(this);
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_dialog_close);
        // The close icon has its own listener, so it leaves clickResult alone and never calls the
        // OnBtnClickListener. It logs a separate event and dismisses.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEvent("zjb25");
                dismiss();
            }
        });

        UnderlineTextView tvTeacherName = (UnderlineTextView) contentView.findViewById(R.id.tv_teacher_name);
        UnderlineTextView tvContent = (UnderlineTextView) contentView.findViewById(R.id.tv_content);
        TextView tvFromTeacherName = (TextView) contentView.findViewById(R.id.tv_from_teacher_name);
        TextView tvFromTeacherMobile = (TextView) contentView.findViewById(R.id.tv_from_teacher_mobile);

        if (transferInfo != null) {
            tvClassName.setText(transferInfo.className);
            tvClassCode.setText("班级号：" + transferInfo.classCode);
            tvClassNum.setText(transferInfo.studentCount + "人");

            String teacherName = transferInfo.teacherName;
            tvTeacherName.setText(teacherName + "：");

            StringBuffer sbContent = new StringBuffer();
            if (transferInfo.contentList != null && transferInfo.contentList.size() > 0) {
                int size = transferInfo.contentList.size();
                for (int i = 0; i < size; i++) {
                    sbContent.append("　　");
                    sbContent.append(transferInfo.contentList.get(i));
                    if (i != size - 1)
                        sbContent.append("\n");
                }
            }
            tvContent.setText(sbContent.toString());

            tvFromTeacherName.setText(transferInfo.fromTeacherName);
            tvFromTeacherMobile.setText(transferInfo.fromTeacherMobile);
        }

        // Runs after the transferInfo block, so when both sources are present these values replace
        // the earlier ones. The note is built in the same format.
        if (classItem != null) {
            OnlineTeacherInfo.TeacherItem teacherItem = classItem.teacherItem;
            if (teacherItem != null) {
                tvClassName.setText(teacherItem.className);
                tvClassCode.setText("班级号：" + teacherItem.classCode);
                tvClassNum.setText(teacherItem.studentCount + "人");


                String teacherName = teacherItem.teacherName;
                tvTeacherName.setText(teacherName + "：");

                StringBuffer sbContent = new StringBuffer();
                if (teacherItem.contentList != null && teacherItem.contentList.size() > 0) {
                    int size = teacherItem.contentList.size();
                    for (int i = 0; i < size; i++) {
                        sbContent.append("　　");
                        sbContent.append(teacherItem.contentList.get(i));
                        if (i != size - 1)
                            sbContent.append("\n");
                    }
                }
                tvContent.setText(sbContent.toString());

                tvFromTeacherName.setText(teacherItem.fromTeacherName);
                tvFromTeacherMobile.setText(teacherItem.fromTeacherMobile);
            }
        }


        // Both button labels are set in every case, even when no data came in.
        tvCancel.setText("暂不接收");
        tvConfirm.setText("接收班级");
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Reset before the switch so that a click from any other view reports 0, the same as
        // cancel.
        clickResult = 0;
        switch (view.getId()) {
            case R.id.tv_btn_cancel:
                clickResult = 0;
                BoxLogUtils.logEvent("zjb27");
                break;
            case R.id.tv_btn_confirm://接收
                clickResult = 1;
                BoxLogUtils.logEvent("zjb26");
                break;
        }
        // The dialog is dismissed before the listener is called. The listener always receives the
        // clickResult set just above.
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
     * Receives 0 for cancel or 1 for confirm ("接收班级").
     */
    public interface OnBtnClickListener {
        void onButtonClick(int btnNum);
    }

    @Override
    public void finish() {
        super.finish();

        // The next notice is queued only after a confirm driven by transferInfo; a cancel, the
        // close icon, or a classItem-only dialog queues no further notice. Once no notice is left,
        // the dialog queue goes on.
        if (clickResult == 1 && transferInfo != null) {
            // The follow-up is posted to the UI thread after 500 ms instead of running inline. In
            // contrast, the other branch calls showNextDialog at once.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!DialogManager.getInstance().scheduleNextNotice()) {
                        DialogManager.getInstance().showNextDialog();
                    }
                }
            }, 500L);
        } else {
            DialogManager.getInstance().showNextDialog();
        }
    }
}
