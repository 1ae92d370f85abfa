package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.view.View;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

/**
 * 填空题回调<br/>
 * -increase 添加填空,-reduce 删除填空,-answer 设置答案,-preview 预览<br/>
 * 每个回调默认什么都不做，实现者只覆盖关心的那几个
 */
public interface OnCallbackListener {

    /**添加填空回调*/
    default void onQuestionAdd(MultiQuestionInfo info) {
    }

    /**删除填空回调*/
    default void onQuestionRemove(MultiQuestionInfo info) {
    }

    /**设置答案回调*/
    default void onQuestionClick(MultiQuestionInfo info, View view) {
    }

    /**预览回调*/
    default void onQuestionPreview(MultiQuestionInfo info) {
    }

    /**选择、取消选择题目回调*/
    default void onQuestionSelect(MultiQuestionInfo info) {
    }

    /**题目纠错回调*/
    default void onQuestionFeedback(MultiQuestionInfo info) {
    }

}
