/*
 * A dialog where the teacher sets the question count and question order for a composed review
 * exam. It starts at 30 questions in random order (mode 1), and the radio group switches between
 * random (1) and by unit (2), updating the label each time. The minus and plus icons change the
 * count by 3 and hide themselves at the limits. Confirm passes the count and mode to the
 * OnFinishedListener, then closes the dialog; the close icon only closes it.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SelectComposingExamFactorFragment extends FrameDialog implements View.OnClickListener {

    private TextView confirmButton;
    private int orderMode;
    private TextView selectedOrderText;
    private TextView questionCountText;
    /**
     * Steps of 3 keep the count at 30 ± 3k: five minus steps reach 15 and hide minus, and 23 plus
     * steps reach 99 and hide plus.
     */
    private int questionCount = 30;
    private View addQuestionIcon;
    private View removeQuestionIcon;
    private OnFinishedListener onFinishedListener;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.layout_composing_exam_factor, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        selectedOrderText = (TextView) view.findViewById(R.id.tv_selected_order);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_select_order);
        // The initial check is made before the listener is set, so it triggers no callback;
        // orderMode and the label are therefore set by hand to match.
        radioGroup.check(R.id.rb_order_random);
        selectedOrderText.setText(R.string.review_exam_order_random);
        orderMode = 1;
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_order_random:
                        orderMode = 1;
                        selectedOrderText.setText(R.string.review_exam_order_random);
                        break;
                    case R.id.rb_order_unit:
                        orderMode = 2;
                        selectedOrderText.setText(R.string.review_exam_order_unit);
                        break;
                    default:
                        break;
                }
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        confirmButton.setText("完成");
        confirmButton.setOnClickListener(this);
        removeQuestionIcon = view.findViewById(R.id.remove_question_icon);
        addQuestionIcon = view.findViewById(R.id.add_question_icon);
        questionCountText = (TextView) view.findViewById(R.id.question_count_text);
        questionCountText.setText(questionCount + "");
        addQuestionIcon.setOnClickListener(this);
        removeQuestionIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.remove_question_icon:
                removeQuestion();
                break;
            case R.id.add_question_icon:
                addQuestion();
                break;
            case R.id.tv_btn:
                // The listener is optional, and the dialog closes either way.
                if (onFinishedListener != null) {
                    onFinishedListener.onFinished(questionCount, orderMode);
                }
                dismiss();
                break;
        }
    }

    public void setOnFinishedListener(OnFinishedListener listener) {
        onFinishedListener = listener;
    }

    /**
     * The checks use the value after the step: 18 to 15 hides minus, and 99 to 96 shows plus
     * again. An invisible icon takes no clicks, which keeps the count within its limits.
     */
    private void removeQuestion() {
        if (questionCount - 3 < 99) {
            addQuestionIcon.setVisibility(View.VISIBLE);
        }
        if (questionCount - 3 <= 15) {
            removeQuestionIcon.setVisibility(View.INVISIBLE);
        }
        questionCount -= 3;
        questionCountText.setText(questionCount + "");
    }

    /**
     * The same rule upward: 96 to 99 hides plus, and 15 to 18 shows minus again.
     */
    private void addQuestion() {
        if (questionCount + 3 > 15) {
            removeQuestionIcon.setVisibility(View.VISIBLE);
        }
        if (questionCount + 3 >= 99) {
            addQuestionIcon.setVisibility(View.INVISIBLE);
        }
        questionCount += 3;
        questionCountText.setText(questionCount + "");
    }

    public interface OnFinishedListener {
        void onFinished(int questionCount, int ordermode);
    }
}
