/*
 * Offers five point rows in a bottom list. Each row shows a sign taken from the tag_type argument,
 * but the listener gets only the digit, and any tap closes the dialog.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 选择标签分值 1-5, 回传不带符号的分值, 正负由标签类型决定
 */
public class ClassTagPointDialog extends FrameDialog {

    public interface OnCallBackListener {
        void onCallBack(String tagPoint);
    }

    /**
     * Rows run from 1 up to and including this value.
     */
    private static final int MAX_POINT = 5;

    private OnCallBackListener mListener;

    public void setOnCallBackListener(OnCallBackListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_report_select, null);
        ViewGroup items = (ViewGroup) view.findViewById(R.id.ll_dialog_items);
        // tag_type 2 shows minus signs, and any other value or no arguments shows plus; e.g. type
        // 2 lists -1 to -5 and reports "3" for the third row.
        String sign = getArguments() != null && getArguments().getInt("tag_type") == 2 ? "-" : "+";
        for (int i = 1; i <= MAX_POINT; i++) {
            TextView item = (TextView) View.inflate(getActivityIn(), R.layout.dialog_class_report_select_item, null);
            item.setText(sign + i);
            // Built as a final string per row so each listener reports its own value.
            final String point = String.valueOf(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCallBack(point);
                    }
                    dismiss();
                }
            });
            items.addView(item);
        }
        view.findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
