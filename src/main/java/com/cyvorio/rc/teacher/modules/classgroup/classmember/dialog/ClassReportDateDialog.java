/*
 * Lists four report time ranges as tappable rows above a cancel button. The tapped row is reported
 * by index through the listener, and the dialog closes whether or not a listener is set.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 表现报告的时间范围选择, 选中项的下标即 dateType
 */
public class ClassReportDateDialog extends FrameDialog {

    public interface OnSelectDateClickListener {
        void onSelectDate(int position);
    }

    /**
     * Order matters: the index passed to onSelectDate is the position here, from 0 for all through
     * 3 for this month.
     */
    private static final String[] DATES = {"全部", "今天", "本周", "本月"};

    private OnSelectDateClickListener mListener;

    public void setOnSelectDateClickListener(OnSelectDateClickListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_report_select, null);
        ViewGroup items = (ViewGroup) view.findViewById(R.id.ll_dialog_items);
        // Without arguments the first row is marked selected; a select_tag outside 0 to 3 marks no
        // row.
        int selected = getArguments() == null ? 0 : getArguments().getInt("select_tag");
        for (int i = 0; i < DATES.length; i++) {
            TextView item = (TextView) View.inflate(getActivityIn(), R.layout.dialog_class_report_select_item, null);
            item.setText(DATES[i]);
            item.setSelected(i == selected);
            // Copied into a final local so each row's listener reports its own index.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelectDate(position);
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
