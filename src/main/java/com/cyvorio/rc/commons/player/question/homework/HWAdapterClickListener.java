/*
 * Single-method callback that receives a tapped question's QuestionInfo together with its answer
 * tag string.
 */
package com.cyvorio.rc.commons.player.question.homework;

import com.cyvorio.rc.commons.bean.QuestionInfo;

public interface HWAdapterClickListener {

    /**
     * 点击条目
     */
    void onItemClick(QuestionInfo questionInfo, String answerTag);
}
