/*
 * Shows a literary-knowledge question as text rendered through a QuestionTextView page builder,
 * with no answer input. getView casts the data to QuestionInfo, and showQuestion builds the page.
 * Before building, showQuestion tells any registered IndexChangeListener the index is -1 with the
 * end flag set. The answer methods return fixed values: no answer, always right, score 0, no next
 * step.
 */
package com.cyvorio.chmodule.playnative.question;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.IQuestionView;

/**
 * 文学常识类问题
 */

public class LiteraryKnowledgeQuestionView extends LinearLayout implements IQuestionView {

    private IndexChangeListener indexChangeListener;

    QuestionTextView questionTextView;

    /**
     * Null until the first showQuestion; afterwards holds the builder of the latest question,
     * which getBuilder returns.
     */
    private CYSinglePageView.Builder builder;

    @Override
    public void addKeyBoard(View parent) {

    }

    @Override
    public View getView(Object data) {
        // Any data that is not a QuestionInfo fails this cast.
        QuestionInfo questionInfo = (QuestionInfo) data;
        return showQuestion(questionInfo);
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public void onKeyDown(String key, boolean isFromHandwrite) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void setNextClickListener(NextClickListener l) {

    }

    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    public LiteraryKnowledgeQuestionView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.layout_literary_knowledge_view, this);
        questionTextView = (QuestionTextView) view.findViewById(R.id.qtv);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    public View showQuestion(QuestionInfo questionInfo) {
        // The listener is optional here; it hears about the question only if set before getView.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        // The page builder is created from the question text and built at once, and then kept for
        // getBuilder.
        builder = this.questionTextView.getPageBuilder(questionInfo.question);
        builder.build();
        return this;
    }
}
