/*
 * Keeps the question and key handed to fillQuestion and, when the inflated text view is tapped,
 * passes both to the listener from setOnItemClickListener. A listener must be set before the first
 * tap. The tap sends whatever fillQuestion stored last, or nulls if it has not run yet.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;

public class HWListenTextQuestionView extends FrameLayout implements IHWQuestionView {
    boolean fillAnswer = true;
    private QuestionInfo questionInfo ;
    private String questionKey;
    private HWAdapterClickListener itemClickListener;
    public HWListenTextQuestionView(Context context) {
        super(context);
        initView();
    }
    public HWListenTextQuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
       fillAnswer = isFillAnswer;
    }

    private void initView(){
        View view = View.inflate(getContext(), R.layout.hw_listen_text,null);;
        addView(view);
        View textView = view.findViewById(R.id.tv_listen_text);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // questionKey is the from argument of fillQuestion, not a value derived from the
                // question.
                itemClickListener.onItemClick(questionInfo,questionKey);
            }
        });
    }

    @Override
    public void fillQuestion(View sender, QuestionInfo questionInfo, String from) {
      this.questionInfo = questionInfo;
      this.questionKey = from;
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {
        itemClickListener = listener;
    }
}
