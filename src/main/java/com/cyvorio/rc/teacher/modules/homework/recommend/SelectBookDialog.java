/*
 * Bottom dialog that shows a grade-and-book picker for subject "0" and reports the picked book.
 * When the picker layout reports a book, the dialog passes it to the listener set through
 * setOnBookSelectedListener, if one is set, and then closes. The cancel view closes the dialog
 * without any callback.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SelectBookDialog extends FrameDialog implements View.OnClickListener {


    public interface OnBookSelectedListener {
        public void onBookSelected(BookItem bookItem);
    }

    /**
     * Null until set; a pick made with no listener still closes the dialog.
     */
    private OnBookSelectedListener bookSelectedListener;

    @Override
    public View onCreateView(Bundle mExtraBundle) {
        return View.inflate(getActivityIn(), R.layout.dialog_select_grade_book, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);

        SelectGradeBookLayout selectGradeBookLayout = (SelectGradeBookLayout) rootView.findViewById(R.id.layout_select_grade_book);
        // The "0" subject matches mSubject in SelectAnalysisConditionFragment, so both sides refer
        // to the same subject's books.
        selectGradeBookLayout.setSubject("0");
        selectGradeBookLayout.setDataProvider(new GradeProvider(getContext()));
        selectGradeBookLayout.setOnBookSelectListener(new SelectGradeBookLayout.OnBookSelectListener() {
            @Override
            public void onBookSelected(BookItem bookItem) {
                if (bookSelectedListener != null) {
                    bookSelectedListener.onBookSelected(bookItem);
                }
                // Finishes only after the callback returns, so the caller's handler runs while the
                // dialog is still open.
                SelectBookDialog.this.finish();
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch(v.getId()) {
            case R.id.tv_cancel:
                SelectBookDialog.this.finish();
                break;
        }
    }

    public void setOnBookSelectedListener(OnBookSelectedListener l) {
        bookSelectedListener = l;
    }

}
