/*
 * Dialog that lets the user step a question count up or down in fives, bounded by a maximum from
 * the arguments bundle, and passes the chosen count to a listener on confirm. onCreateView reads
 * the bundle before the layout is inflated. onViewCreatedImpl shows the starting count and routes
 * all four buttons to onClick. onClick keeps questionNum and its text view in step.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class AddQuestionNumDialog extends FrameDialog implements View.OnClickListener {
    private int questionNum;
    private int maxQuestionNum;
    private ImageView removeIcon;
    private ImageView addIcon;
    private TextView confirmButton;
    private TextView questionCountText;
    private OnFinishedListener finishedListener;

    @Override
    public View onCreateView(Bundle bundle) {
        // With no bundle both counts stay 0, and then the add and remove buttons both fall through
        // to their toasts.
        if (bundle != null) {
            maxQuestionNum = bundle.getInt("MAX_QUESTION_NUM");
            // A maximum above 100 is lowered to 100, so the count can never be stepped past 100.
            if (maxQuestionNum > 100) {
                maxQuestionNum = 100;
            }
            questionNum = bundle.getInt("EXAM_PACKAGE_QUESTION_NUM");
        }
        return View.inflate(getActivityIn(), R.layout.layout_add_question_num_dialog, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        questionCountText = (TextView) view.findViewById(R.id.question_count_text);
        removeIcon = (ImageView) view.findViewById(R.id.remove_question_icon);
        addIcon = (ImageView) view.findViewById(R.id.add_question_icon);
        questionCountText.setText(questionNum + "");
        confirmButton.setOnClickListener(this);
        removeIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_btn:
                // The listener is optional. If none is set, confirm just dismisses without
                // reporting the count.
                if (finishedListener != null) {
                    finishedListener.onFinished(questionNum);
                }
                dismiss();
                break;
            case R.id.remove_question_icon:
                // Decrement never goes below 5. A count of 8 snaps to 5, a count of 23 drops to
                // 18, and a count of 5 or less only shows a toast.
                if (questionNum < 10 && questionNum > 5) {
                    questionNum = 5;
                    questionCountText.setText(questionNum + "");
                } else if (questionNum - 5 >= 5) {
                    questionNum -= 5;
                    questionCountText.setText(questionNum + "");
                } else {
                    ToastUtil.showToast(getActivity(),"再减就没有题啦");
                }
                break;
            case R.id.add_question_icon:
                // Increment stops at the maximum. With a maximum of 23, a count of 15 goes to 20,
                // then to 23 by the second branch, then only shows a toast.
                if (questionNum + 5 <= maxQuestionNum) {
                    questionNum += 5;
                    questionCountText.setText(questionNum + "");
                } else if (questionNum < maxQuestionNum) {
                    questionNum = maxQuestionNum;
                    questionCountText.setText(questionNum + "");
                } else {
                    ToastUtil.showToast(getActivity(),"已添加该题包所有题目");
                }
                break;
        }
    }

    public void setOnFinishedListener(OnFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    public interface OnFinishedListener {
        void onFinished(int questionNum);
    }
}
