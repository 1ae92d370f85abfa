/*
 * Renders an answer made of steps joined by "=" into QuestionTextView pages. Each public entry
 * point picks a stem and two answer JSON strings and hands them to renderDegenerateAnswers. That
 * method opens a page builder on the stem and fills value slot 200 with the first answer text. It
 * fills slot 201 with a run of per-step pass/fail colours, then releases the page. Answer strings
 * are JSON arrays; getFirstContent reads the content of their first element, and parseAnswerList
 * splits that content on "=".
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.QuestionTextUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.player.question.DegenerationQuestionView;
import com.cyvorio.rc.commons.xutils.DegenerateUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTuoShiView implements QuestionView {
	/**
	 * 展示试题内容
	 */
	@Override
	public void showFillBlanks(OnlineBaseQuestions questions, QuestionTextView textView, String questionsTypeName, View contentView, ViewGroup options, View answerView) {
		// The right answer is passed as both answer strings, so slot 200 shows its first content
		// and the status list compares the right answer with itself.
		renderDegenerateAnswers(textView, questions, questions.questionContent, questions.rightAnswer, questions.rightAnswer);
	}

	/**
	 * 展示正确答案
	 */
	@Override
	public void showAnswer(OnlineBaseQuestions questions, QuestionTextView tv, String questionsTypeName, View contentView, ViewGroup options) {
		// The fourth argument is always the right answer. When answerContent differs from it, slot
		// 200 shows answerContent's first content.
		renderDegenerateAnswers(tv, questions, questions.questionContent, questions.rightAnswer, questions.answerContent);
	}

	@Override
	public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info, String questionType, View answerStateView, View contentView) {
		QuestionTextView contentTv = contentView.findViewById(R.id.question_content);
		LinearLayout bottomLayout = contentView.findViewById(R.id.ll_hw_bottom);
		LinearLayout firstLayout = contentView.findViewById(R.id.ll_hw_bottom_first_answer);
		LinearLayout rightLayout = contentView.findViewById(R.id.ll_hw_bottom_right_answer);
		QuestionTextView firstTV = contentView.findViewById(R.id.tv_first_answer);
		QuestionTextView rightTV = contentView.findViewById(R.id.tv_right_answer);
		boolean isFirstGone = false;
		boolean isRightGone = false;
		String stem = info.questionContent;
		// States -1 through 0 inclusive draw the stem with the first answer, and any other state
		// uses the last answer. The same range also hides the first-answer row below.
		if (info.answerState >= -1 && info.answerState <= 0) {
			renderDegenerateAnswers(contentTv, info, stem, info.rightAnswer, info.firstAnswer);
		} else {
			renderDegenerateAnswers(contentTv, info, stem, info.rightAnswer, info.lastAnswer);
		}
		if (info.answerState >= -1 && info.answerState <= 0) {
			firstLayout.setVisibility(View.GONE);
			isFirstGone = true;
		} else {
			firstLayout.setVisibility(View.VISIBLE);
			firstTV.setVisibility(View.VISIBLE);
			// Quotes and backslashes in deliveryEquation are escaped before it is put into the
			// JSON string literal of the markup.
			String equation_stem = "#{\"type\":\"para_begin\",\"style\":\"math_text\"}##{\"type\":\"delivery_equation\",\"content\":\"" + QuestionTextUtils.escapeMarkupText(info.deliveryEquation) + "\",\"blank_list\":[{\"type\":\"blank\",\"size\":\"delivery_blank\",\"id\":\"1\",\"class\":\"fillin\"}]}##{\"type\":\"para_end\"}#";
			// Without a delivery equation the row reuses the question stem. Otherwise the equation
			// is wrapped in a one-paragraph markup with a single fill-in blank whose id is 1.
			if (TextUtils.isEmpty(info.deliveryEquation)) {
				renderDegenerateAnswers(firstTV, info, stem, info.rightAnswer, info.firstAnswer);
			} else {
				renderDegenerateAnswers(firstTV, info, equation_stem, info.rightAnswer, info.firstAnswer);
			}
		}
		// The right-answer row appears only for a wrong answer, and it passes the right answer as
		// both strings, as showFillBlanks does.
		if (!info.isRight) {
			rightLayout.setVisibility(View.VISIBLE);
			// This is the same markup as the first-answer row, built again because that string is
			// declared only in the other branch.
			String equation_stem = "#{\"type\":\"para_begin\",\"style\":\"math_text\"}##{\"type\":\"delivery_equation\",\"content\":\"" + QuestionTextUtils.escapeMarkupText(info.deliveryEquation) + "\",\"blank_list\":[{\"type\":\"blank\",\"size\":\"delivery_blank\",\"id\":\"1\",\"class\":\"fillin\"}]}##{\"type\":\"para_end\"}#";
			if (TextUtils.isEmpty(info.deliveryEquation)) {
				renderDegenerateAnswers(rightTV, info, stem, info.rightAnswer, info.rightAnswer);
			} else {
				renderDegenerateAnswers(rightTV, info, equation_stem, info.rightAnswer, info.rightAnswer);
			}
		} else {
			rightLayout.setVisibility(View.GONE);
			isRightGone = true;
		}
		// The bottom container is hidden only when both rows are hidden; for example, state 0 with
		// isRight true hides all of it.
		if (isFirstGone && isRightGone) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any exception, including a null view or bad JSON, is swallowed; a page already obtained is
	 * still released with whatever values were set.
	 */
	private void renderDegenerateAnswers(QuestionTextView textView, OnlineBaseQuestions question, String stemJson, String studentAnswerJson, String correctAnswerJson) {
		TextEnv textEnv = null;
		try {
			textEnv = textView.getPageBuilder(stemJson).setAutoWrap(false)
					.setTextSize(16 * Const.DENSITY);
			List<String> studentAnswers = parseAnswerList(studentAnswerJson);
			List<String> correctAnswers = parseAnswerList(correctAnswerJson);
			// Both branches give the same text, because equal strings have equal first contents,
			// so slot 200 always holds the first content of correctAnswerJson.
			if (!TextUtils.equals(studentAnswerJson, correctAnswerJson)) {
				textEnv.setValueText(200, getFirstContent(correctAnswerJson));
			} else {
				textEnv.setValueText(200, getFirstContent(studentAnswerJson));
			}
			// The last element of correctAnswers is passed separately; an empty list passes the
			// empty string from getLastAnswer.
			List<DegenerationQuestionView.DegenerateAnswerStatus> degenerateAnswerList = DegenerateUtils.buildAnswerStatuses(correctAnswers, studentAnswers, question.deliveryEquation, getLastAnswer(correctAnswers));
			StringBuilder answer = new StringBuilder();
			// Each status adds one "=" plus a colour, blue when passed and orange-red otherwise;
			// for example, passed then failed gives "=#5ebaff=#ff7f69".
			for (DegenerationQuestionView.DegenerateAnswerStatus status : degenerateAnswerList) {
				answer = answer.append("=").append(status.passed ? "#5ebaff" : "#ff7f69");
			}
			// With no statuses, slot 201 still gets one failing colour, so it is never empty.
			if (TextUtils.isEmpty(answer)) {
				answer.append("=").append("#ff7f69");
			}
			textEnv.setValueText(201, answer.toString());
		} catch (Exception ignored) {

		} finally {
			// Release runs whether or not both values were set.
			if (textEnv != null) {
				textEnv.release();
			}
		}
	}

	private String getLastAnswer(List<String> correctAnswers) {
		// Returns the final element, or an empty string for a null or empty list.
		if (correctAnswers != null && correctAnswers.size() > 0) {
			return correctAnswers.get(correctAnswers.size() - 1);
		}
		return "";
	}

	/**
	 * 获取答案列表
	 */
	public static List<String> parseAnswerList(String answer) {
		// Null or empty input gives an empty list, so callers can iterate without a null check.
		if (TextUtils.isEmpty(answer)) {
			return new ArrayList<>();
		}
		List<String> list = new ArrayList<>();
		String f = QuestionTuoShiView.getFirstContent(answer);
		// Content with no "=" yields an empty list.
		if (!TextUtils.isEmpty(f) && f.contains("=")) {
			// Limit -1 keeps trailing empty pieces, and the loop skips index 0, the text before
			// the first "="; for example, "3+4=7=7" gives ["7", "7"] and "12=" gives [""].
			String[] result = f.split("=", -1);
			for (int i = 1; i < result.length; i++) {
				list.add(result[i]);
			}
		}
		return list;
	}

	/**
	 * 获取第一个答案的内容
	 */
	public static String getFirstContent(String answer) {
		if (TextUtils.isEmpty(answer)) {
			return "";
		}
		try {
			// Only element 0 is read. An empty array makes getJSONObject throw, and that lands in
			// the catch and returns the empty string, as malformed JSON does.
			JSONArray array = new JSONArray(answer);
			JSONObject jsonObject = array.getJSONObject(0);
			// A missing content key also gives the empty string.
			return jsonObject.optString("content", "");
		} catch (JSONException e) {
			LogUtil.d("getAnswers", "json=" + answer);
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String questionType, View answerStateView, View contentView) {

	}
}
