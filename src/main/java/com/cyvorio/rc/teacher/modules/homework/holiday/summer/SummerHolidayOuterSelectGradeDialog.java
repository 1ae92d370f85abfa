/*
 * Modal grade picker shown for a class whose grade is missing. It puts the class name from the
 * "title" argument into the prompt. Six grade labels, tagged 0 to 5, and a close icon share one
 * click handler. A label click reports a grade of 1 to 6 to the listener set through
 * setOnGradeItemSelectListener, then the dialog closes.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SummerHolidayOuterSelectGradeDialog extends FrameDialog implements
        View.OnClickListener {

    private TextView titleText;

    private ImageView closeImage;

    /**
     * Six slots matching text_1 to text_6; each label's array index is stored as its view tag.
     */
    private TextView[] gradeTexts = new TextView[6];

    private OnGradeItemSelectListener gradeItemSelectListener;


    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(),
                R.layout.dialog_sm_outer_select_grade, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        Bundle bundle = getArguments();

        closeImage = (ImageView) view.findViewById(R.id.image_close);
        titleText = (TextView) view.findViewById(R.id.text_class_title);
        if (bundle != null) {
            String className = bundle.getString("title");
            StringBuffer buffer = new StringBuffer();
            buffer.append("\"").append(className)
                    .append("\"缺少年级信息，\n请选择后再布置");
            titleText.setText(buffer.toString());
        }
        gradeTexts[0] = (TextView) view.findViewById(R.id.text_1);
        gradeTexts[1] = (TextView) view.findViewById(R.id.text_2);
        gradeTexts[2] = (TextView) view.findViewById(R.id.text_3);
        gradeTexts[3] = (TextView) view.findViewById(R.id.text_4);
        gradeTexts[4] = (TextView) view.findViewById(R.id.text_5);
        gradeTexts[5] = (TextView) view.findViewById(R.id.text_6);

        closeImage.setOnClickListener(this);
        for (int i = 0; i < gradeTexts.length; i++) {
            gradeTexts[i].setOnClickListener(this);
            gradeTexts[i].setTag(Integer.valueOf(i));
        }
    }

    public void setOnGradeItemSelectListener(
            OnGradeItemSelectListener itemSelectListener) {
        gradeItemSelectListener = itemSelectListener;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicking the close icon, or any click while no listener is set, skips the report.
        // Otherwise the tag becomes a 1-based grade: tag 2 on the third label yields grade 3.
        // Every click, including close, ends with finish.
        if (v != closeImage && gradeItemSelectListener != null) {
            int index = (Integer) v.getTag();
            // index+1表示 年级
            gradeItemSelectListener.onGradeItemSelect(v, index + 1);
        }
        finish();
    }

    /**
     * Receives the clicked view and the 1-based grade.
     */
    public interface OnGradeItemSelectListener {
        void onGradeItemSelect(View view, int position);
    }

}
