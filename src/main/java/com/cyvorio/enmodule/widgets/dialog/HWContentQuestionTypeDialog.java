/*
 * Shows a homework's question types with a total count and a start button. onCreateView creates
 * the list and its HomeworkQuestionTypeListAdapter, so setData works only after the view exists.
 * setData fills that adapter and the total text from an OnlineQuestionInfo. A tap on the start
 * button calls the registered OnClickListener and then dismisses.
 */
package com.cyvorio.enmodule.widgets.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.widgets.adapter.HomeworkQuestionTypeListAdapter;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("HWContentQuestionTypeDialog")
public class HWContentQuestionTypeDialog extends FrameDialog{

    private TextView mTotalQuestionText;
    private TextView mStartAnswerBtn;

    private ListView mList;
    private HomeworkQuestionTypeListAdapter mHomeworkQuestionTypeListAdapter;

    private OnlineQuestionInfo mQuestionInfo;

    /**
     * This is the nested OnClickListener interface, not View.OnClickListener.
     */
    private OnClickListener mOnBtnClickListener;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.en_dialog_layout_hw_content_type, null);
        mStartAnswerBtn = (TextView) view.findViewById(R.id.start_answer_btn);
        // mOnClickListener is already assigned here, because field initializers run during
        // construction, before onCreateView.
        mStartAnswerBtn.setOnClickListener(mOnClickListener);

        mTotalQuestionText = (TextView) view.findViewById(R.id.question_total);
        mList = (ListView) view.findViewById(R.id.content_list);
        mHomeworkQuestionTypeListAdapter = new HomeworkQuestionTypeListAdapter(getActivityIn());
        mList.setAdapter(mHomeworkQuestionTypeListAdapter);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // There is no null check, so setOnClickListener must be called before the button can
            // be tapped.
            mOnBtnClickListener.onButtonClick();
            dismiss();
        }
    };

    public void setData(OnlineQuestionInfo questionInfo){
        mQuestionInfo = questionInfo;

        // The adapter takes the question types directly from the info object.
        mHomeworkQuestionTypeListAdapter.setItems(mQuestionInfo.questionTypes);
        // The total question count fills the format argument of the homework_question_total
        // string.
        mTotalQuestionText.setText(getActivityIn().getString(
                R.string.homework_question_total, mQuestionInfo.questionNum ));
    }

    @Override
    public void finish() {
        // Only delegates to the base class.
        super.finish();
    }

    public void setOnClickListener(OnClickListener onBtnClickListener){
        mOnBtnClickListener = onBtnClickListener;
    }

    public interface OnClickListener {
        void onButtonClick();
    }

}
