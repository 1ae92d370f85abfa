/*
 * Checks an AnswerInfo against a list by answerId plus either answerKey or answerNote; an empty
 * list gives false.
 */
package com.cyvorio.rc.commons.player.utils;

import com.cyvorio.rc.commons.bean.AnswerInfo;

import java.util.List;

public class QuestionUtil {
    public static boolean containsAnswer(AnswerInfo  mAnswerInfo ,List<AnswerInfo> mAnswerInfos) {
        for (AnswerInfo answerInfo : mAnswerInfos) {
            if (mAnswerInfo.answerId == answerInfo.answerId) {
                // equals is called on the candidate's answerKey, and split on the stored one once
                // ids match, so both must be non-null.
                if (mAnswerInfo.answerKey.equals(answerInfo.answerKey)) {
                    return true;
                }
                // 包含特殊多选情况
                String[] keys = answerInfo.answerKey.split("\\|");
                for (String key : keys) {
                    if (mAnswerInfo.answerKey.equals(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean containsSameItem(AnswerInfo mAnswerInfo ,List<AnswerInfo> mAnswerInfos) {
        for (AnswerInfo answerInfo : mAnswerInfos) {
            // equals is called on the candidate's answerNote, so it must be non-null.
            if (mAnswerInfo.answerId == answerInfo.answerId
                    && mAnswerInfo.answerNote.equals(answerInfo.answerNote)) {
                return true;
            }
        }
        return false;
    }
}
