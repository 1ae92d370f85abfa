/*
 * Shows rename and delete rows for the book whose id comes from the homework_id argument. A tap
 * first closes the dialog and then passes the id to the listener, while cancel only closes.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrSelectCreateHomeworkTypeFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 口算本的编辑方式: 重命名或删除 homework_id 指定的本子
 */
public class OcrSelectBookEditTypeDialog extends FrameDialog {

    private OcrSelectCreateHomeworkTypeFragment.IAddBookListener mListener;

    public void setAddBookListener(OcrSelectCreateHomeworkTypeFragment.IAddBookListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        // Read once when the view is built and captured by both row listeners.
        final int bookId = getArguments().getInt("homework_id");
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_report_select, null);
        ViewGroup items = (ViewGroup) view.findViewById(R.id.ll_dialog_items);
        String[] names = {"重命名", "删除"};
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) View.inflate(getActivityIn(), R.layout.dialog_class_report_select_item, null);
            item.setText(names[i]);
            // Row 0 is rename and row 1 is delete, matching the order of names.
            final boolean rename = i == 0;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss comes first, so a tap with no listener still closes the dialog.
                    dismiss();
                    if (mListener == null) {
                        return;
                    }
                    // onDeleteBook 打开的是改名框
                    if (rename) {
                        mListener.onDeleteBook(bookId);
                    } else {
                        // The delete row calls onConfirmDeleteBook with the same id.
                        mListener.onConfirmDeleteBook(bookId);
                    }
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
