/*
 * Decides whether a question counts as answered, reading the fields parseAnswers fills for each
 * question type; type 10 and any other unlisted type are never answered.
 */
package com.cyvorio.chmodule.playnative.exam;

import android.text.TextUtils;

import com.cyvorio.rc.commons.bean.QuestionInfo;

public class ChExamUtils {

	public static boolean isAnswered(QuestionInfo questionInfo) {
		if (questionInfo.questionType == 1 || questionInfo.questionType == 8) {
			return questionInfo.answerList != null && questionInfo.answerList.size() == questionInfo.blankList.size();
		} else if (questionInfo.questionType == 5 || questionInfo.questionType == 75) {
			return !TextUtils.isEmpty(questionInfo.textAnswer);
		} else if (questionInfo.questionType == 12 || questionInfo.questionType == 72) {
			return !TextUtils.isEmpty(questionInfo.answerString);
		} else if (questionInfo.questionType == 29) {
			return questionInfo.answerList != null && questionInfo.answerList.size() > 0;
		}  else if (questionInfo.questionType == 15) {
			// Preset blanks need no answer, e.g. 5 blanks with 2 preset need exactly 3 answers.
			return questionInfo.answerList != null && questionInfo.answerList.size() == questionInfo.blankList.size() - questionInfo.presetBlankCount;
		} else if (questionInfo.questionType == 0 || questionInfo.questionType == 11 || questionInfo.questionType == 71 ) {
			return questionInfo.answerList != null && questionInfo.answerList.size() == questionInfo.blankList.size();
		}
		return false;
	}
}
