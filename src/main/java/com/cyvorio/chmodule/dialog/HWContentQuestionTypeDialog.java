/*
 * Shows a frame-based dialog that lists a homework's question types, with a total count and a
 * start button that notifies a listener and closes the dialog. onCreateView builds the views and
 * adapter, setQuestion then fills them, and setStartAnswerListener supplies the callback.
 */
package com.cyvorio.chmodule.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.homework.adapter.HomeworkQuestionTypeListAdapter;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class HWContentQuestionTypeDialog extends FrameDialog {
    private  ListView contentList;
    private HomeworkQuestionTypeListAdapter adapter;
    private TextView questionTotalView;
    private TextView startAnswerButton;
    private OnClickListener startAnswerListener;
    /**
     * startAnswerListener is called without a null check, so setStartAnswerListener must run
     * before the button can be tapped; the dialog closes only after the callback returns.
     */
    private View.OnClickListener startAnswerClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            startAnswerListener.onStartAnswer();
            dismiss();
        }
    };

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_layout_hw_content_type,null);
        startAnswerButton = (TextView) view.findViewById(R.id.start_answer_btn);
        startAnswerButton.setOnClickListener(startAnswerClickListener);
        questionTotalView =(TextView) view.findViewById(R.id.question_total);
        contentList = (ListView) view.findViewById(R.id.content_list);
        adapter = new HomeworkQuestionTypeListAdapter(getActivityIn());
        contentList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    private OnlineQuestionInfo question;
    /**
     * Depends on onCreateView having run first, because adapter and questionTotalView are created
     * there; questionNum is formatted into the homework_question_total string resource.
     */
    public  void setQuestion(OnlineQuestionInfo questionInfo) {
        question = questionInfo;
        adapter.setItems(question.questionTypes);
        questionTotalView.setText(getActivityIn().getString(R.string.homework_question_total,question.questionNum));
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Single-callback interface with its own name, separate from View.OnClickListener, which the
     * button itself uses.
     */
    public interface OnClickListener{
        void onStartAnswer();
    }

    public void setStartAnswerListener(OnClickListener listener) {
        startAnswerListener = listener;
    }
}
