/*
 * Shared colours and answer-matching helpers for the question views. The three colours are read
 * from application resources once, when the class is initialised, so the app context must exist
 * before first use.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;

import java.util.Arrays;
import java.util.List;

public class QuestionUtil {

	public static final int blueColor = App.getAppContext().getResources().getColor(R.color.blue_default);
	public static final int orangeColor = App.getAppContext().getResources().getColor(R.color.color_ff5722);
	public static final int grayColor = App.getAppContext().getResources().getColor(R.color.color_333333);

	/**
	 * 判断单个答案是否在答案选项里面
	 */
	public static boolean matchesAnswerOption(Answer answer, List<Answer> answers) {
		for (Answer tmp : answers) {
			if (answer.blankId == tmp.blankId) {
				// The option's trimmed content is split on "|" into alternatives, and the answer
				// must equal one of them exactly; for example, "3|three" accepts "three" for the
				// same blank id.
				if (Arrays.asList(tmp.content.trim().split("\\|")).contains(answer.content)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 判断单个答案文本是否包含在答案文本里面
	 */
	public static boolean containsAnswerText(Answer answer, List<Answer> answers) {
		for (Answer tmp : answers) {
			// Returns true on the first entry with the same blank id and equal text; an empty list
			// gives false.
			if (answer.blankId == tmp.blankId) {
				if (answer.text.equals(tmp.text)) {
					return true;
				}
			}
		}
		return false;
	}
}
