/*
 * Bottom sheet with one delete row and a cancel button: tapping the row calls the listener and
 * then closes, while cancel only closes.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberReportInfos.OnlineClassMemberReportInfo;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 删除一条评价的底部确认框
 */
public class ClassReportDeleteDialog extends FrameDialog {

    /**
     * The info argument this dialog passes is null, so the listener must already know which report
     * to delete.
     */
    public interface OnSelectDeleteClickListener {
        void onSelectDelete(OnlineClassMemberReportInfo info);
    }

    private OnSelectDeleteClickListener mListener;

    public void setOnSelectDeleteClickListener(OnSelectDeleteClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_report_select, null);
        TextView item = (TextView) View.inflate(getActivityIn(), R.layout.dialog_class_report_select_item, null);
        item.setText("删除这条评价");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // showing.
                    mListener.onSelectDelete(null);
                }
                dismiss();
            }
        });
        ((ViewGroup) view.findViewById(R.id.ll_dialog_items)).addView(item);
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
