/*
 * Contract through which each homework question view renders a QuestionInfo for an attempt state.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.view.View;

import com.cyvorio.rc.commons.bean.QuestionInfo;

public interface IHWQuestionView {

    void fillQuestion(View view, QuestionInfo qInfo, String attemptState);

}
