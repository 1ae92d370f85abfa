/*
 * Shows a preview of a match notification in a dialog. onCreateView inflates the layout and binds
 * the time, question-count, teacher-name and match-name text views plus a close icon, and callers
 * then fill these in through the setters. The setters write straight into those views, so they
 * only work after onCreateView has run. setOutsideTouchCancelable controls both outside-touch
 * cancelling and whether the back key may close the dialog.
 */
package com.cyvorio.rc.teacher.modules.homework.notification;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class MatchNotificationPreviewDialog extends FrameDialog {

    private TextView beginTime;
    private TextView endTime;
    private TextView questionNum;
    private TextView teacherName;
    private ImageView closeButton;
    private TextView matchName;
    /**
     * Starts false, so the back key is swallowed until setOutsideTouchCancelable(true) is called.
     */
    private boolean cancelable;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_math_match_notification_preview, null);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        beginTime = (TextView) view.findViewById(R.id.hw_notification_begin_time);
        endTime = (TextView) view.findViewById(R.id.hw_notification_end_time);
        questionNum = (TextView) view.findViewById(R.id.hw_notification_num);
        teacherName = (TextView) view.findViewById(R.id.hw_notification_teacher_name);
        closeButton = (ImageView) view.findViewById(R.id.letter_dialog_close);
        // The close icon hands the click to GrowingIO's VdsAgent first, then dismisses the dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        matchName = (TextView) view.findViewById(R.id.match_name_tv);
    }

    public void setBeginTime(String time) {
        beginTime.setText(time);
    }

    public void setEndTime(String time) {
        endTime.setText(time);
    }

    public void setQuestionNum(int num) {
        // Appends a fixed suffix to the count, so 5 becomes "5道".
        questionNum.setText(num + "道");
    }

    public void setTeacherName(String name) {
        teacherName.setText(name);
    }

    public void setMatchName(String name) {
        matchName.setText(name);
    }

    public void setOutsideTouchCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        this.cancelable = cancelable;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press and keeps the dialog open. Other keys, and back
        // while cancelable is true, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!cancelable) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
