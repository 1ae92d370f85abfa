/*
 * Sets out the question view contract: getView binds data and returns the view, and the other
 * methods cover keyboard input, answers, scoring, moving to the next question and progress
 * listeners.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;

import com.solsabex.coretext.CYSinglePageView;

public interface IQuestionView<T> {

    View getView(T t);

    void addKeyBoard(View view);

    boolean next();

    void release();

    void onKeyDown(String s, boolean flag);

    void setAnswer(String answerText);

    boolean isRight();

    String getAnswer();

    boolean isInnerKeyBoard();

    CYSinglePageView.Builder getBuilder();

    void setIndexChangeListener(IndexChangeListener listener);

    int getCorrectScore();

    void setNextClickListener(NextClickListener listener);

    interface IndexChangeListener {

        /**
         * EnglishVoiceQuestionView calls this with main index -1 and position 0 when it binds a
         * question.
         */
        void onIndexChanged(int mainIndex, int position, boolean completed);
    }

    interface NextClickListener {
        void onNextClick();
    }
}
