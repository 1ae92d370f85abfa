/*
 * Displays questions whose stem markup holds a "24point" number list and whose answers are single
 * expressions printed followed by " = 24". showFillBlanks and bindMultiHomeworkDetail write plain
 * text into TextViews. parseNumberList pulls the numbers out of the markup blocks found by
 * parseDataInfos, and answer lines are coloured through getAnswerColor using QuestionUtil's shared
 * colours. showAnswer instead opens a QuestionTextView page and fills each blank from the answer
 * JSON. bindMultiHomeworkDetail stores the bound info and decides row visibility through
 * isAnswerRowVisible.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTwentyFourView implements QuestionView {
	/**
	 * Holds the info passed to the most recent bindMultiHomeworkDetail call; it is null until that
	 * method runs.
	 */
	private OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo;

	@Override
	public void showFillBlanks(OnlineBaseQuestions questions, QuestionTextView textView, String questionsTypeName, View contentView, ViewGroup options, View answerView) {
		// Views are looked up in options, not contentView, so options must contain the content,
		// answer and bottom views.
		TextView tv = options.findViewById(R.id.question_content);
		TextView tv_user_answer = options.findViewById(R.id.tv_user_answer);
		LinearLayout bottomLayout = options.findViewById(R.id.ll_hw_bottom);
		tv.setText(parseNumberList(questions.questionContent));

		String userAnswer;
		// Only the first right answer is shown. An empty list leaves the line blank rather than
		// showing " = 24" alone.
		if (questions.rightAnswers.size() > 0) {
			userAnswer = questions.rightAnswers.get(0).content + " = 24";
		} else {
			userAnswer = "";
		}
		tv_user_answer.setText(userAnswer);
		// The line is always blue here and the bottom rows are hidden, since this path shows only
		// the right answer.
		tv_user_answer.setTextColor(getAnswerColor(true));
		bottomLayout.setVisibility(View.GONE);
	}

	/**
	 * 展示正确答案,二十四点
	 */
	@Override
	public void showAnswer(OnlineBaseQuestions questions, QuestionTextView tv, String questionsTypeName, View contentView, ViewGroup options) {
		try {
			String answersJsonStr = questions.answerContent;
			// A null answer string draws nothing, and the page builder is never opened.
			if (answersJsonStr == null) {
				return;
			}
			CYSinglePageView.Builder cySinglePageView = tv.getPageBuilder(contentView,
					"answer-" + questionsTypeName, questions.questionContent);
			TextEnv textEnv = cySinglePageView.setAutoWrap(false).setTextSize(15 * Const.DENSITY);
			JSONArray jA = new JSONArray(answersJsonStr);
			if (jA.length() > 0) {
				// Each element is an object with blank_id and content, and its text is put in the
				// red_fail colour. A missing blank_id reads as 0. A non-object element gives null,
				// and the resulting exception lands in the catch below.
				for (int i = 0; i < jA.length(); i++) {
					JSONObject jO = jA.optJSONObject(i);
					int blankId = jO.optInt("blank_id");
					String content = jO.optString("content");
					EditableValue editableValue = new EditableValue(
							BaseApp.getAppContext().getResources().getColor(R.color.red_fail), content);
					textEnv.putEditableValue(blankId, editableValue);
				}
			}
			textEnv.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示作业内容
	 */
	@Override
	public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info, String questionType, View answerStateView, View contentView) {
		this.detailInfo = info;
		TextView tv = contentView.findViewById(R.id.question_content);
		TextView tv_user_answer = contentView.findViewById(R.id.tv_user_answer);
		LinearLayout bottomLayout = contentView.findViewById(R.id.ll_hw_bottom);
		LinearLayout firstLayout = contentView.findViewById(R.id.ll_hw_bottom_first_answer);
		LinearLayout rightLayout = contentView.findViewById(R.id.ll_hw_bottom_right_answer);
		TextView tv_first_answer = contentView.findViewById(R.id.tv_first_answer);
		TextView tv_right_answer = contentView.findViewById(R.id.tv_right_answer);
		TextView tv_first = contentView.findViewById(R.id.tv_first);
		TextView tv_right = contentView.findViewById(R.id.tv_right);
		boolean isFirstGone = false;
		boolean isRightGone = false;
		tv.setText(parseNumberList(info.questionContent));
		// States outside -1..0 show the student's first answer here. States -1 and 0 show the
		// first standard answer instead. In both cases the colour follows isRight.
		if (isAnswerRowVisible(info)) {
			String userAnswer;
			if (info.studentAnswers.size() > 0) {
				userAnswer = info.studentAnswers.get(0).content + " = 24";
			} else {
				userAnswer = "";
			}
			tv_user_answer.setText(userAnswer);
			tv_user_answer.setTextColor(getAnswerColor(info.isRight));
		} else {
			String userAnswer;
			if (info.standardAnswers.size() > 0) {
				userAnswer = info.standardAnswers.get(0).content + " = 24";
			} else {
				userAnswer = "";
			}
			tv_user_answer.setText(userAnswer);
			tv_user_answer.setTextColor(getAnswerColor(info.isRight));

		}
		// The same test shows the first-answer row, which gives the first standard answer in
		// orange.
		if (isAnswerRowVisible(info)) {
			firstLayout.setVisibility(View.VISIBLE);
			String firstAnswer;
			if (info.standardAnswers.size() > 0) {
				firstAnswer = info.standardAnswers.get(0).content + " = 24";
			} else {
				firstAnswer = "";
			}
			tv_first_answer.setText(firstAnswer);
			tv_first_answer.setTextColor(getAnswerColor(false));
		} else {
			firstLayout.setVisibility(View.GONE);
			isFirstGone = true;
		}
		// Only a wrong answer shows the right-answer row, in blue.
		if (!info.isRight) {
			rightLayout.setVisibility(View.VISIBLE);
			String rightAnswer;
			if (info.rightAnswers.size() > 0) {
				rightAnswer = info.rightAnswers.get(0).content + " = 24";
			} else {
				rightAnswer = "";
			}
			tv_right_answer.setText(rightAnswer);
			tv_right_answer.setTextColor(getAnswerColor(true));
		} else {
			rightLayout.setVisibility(View.GONE);
			isRightGone = true;
		}
		// The bottom container is hidden only when both rows are gone, for example state 0 with
		// isRight true.
		if (isFirstGone && isRightGone) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True for any answer state below -1 or above 0. Both visibility checks in
	 * bindMultiHomeworkDetail use it, so an override changes the answer line and the first-answer
	 * row together.
	 */
	protected boolean isAnswerRowVisible(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info) {
		return info.answerState < -1 || info.answerState > 0;
	}

	@Override
	public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question, String questionType, View answerStateView, View contentView) {

	}

	/**
	 * 二十四点解析数字列表
	 */
	private String parseNumberList(String answer) {
		// Line breaks are stripped before the markup is scanned.
		answer = answer.replaceAll("\n", "").replaceAll("\r", "");
		List<DataInfo> dateInfos = parseDataInfos(answer);
		String result = "";
		if (dateInfos != null && dateInfos.size() > 0) {
			for (int i = 0; i < dateInfos.size(); i++) {
				try {
					// Block content is wrapped in braces to parse as a JSON object; for example,
					// #{"type":"24point","num_list":[3,8,3,8]}# becomes "3，8，3，8", joined by
					// full-width commas.
					JSONObject jsonObject = new JSONObject("{" + dateInfos.get(i).content + "}");
					String type = jsonObject.optString("type");
					// Every block is checked and result is overwritten, so the last 24point block
					// with a non-empty num_list wins. Blocks of other types and bad JSON are
					// skipped, and finding none gives "".
					if ("24point".equals(type) && jsonObject.has("num_list")) {
						JSONArray jsonArray = jsonObject.optJSONArray("num_list");
						if (jsonArray != null && jsonArray.length() > 0) {
							StringBuilder sb = new StringBuilder();
							for (int j = 0; j < jsonArray.length(); j++) {
								sb.append(jsonArray.getString(j));
								if (j != jsonArray.length() - 1) {
									sb.append("，");
								}
							}
							result = sb.toString();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * A correct answer maps to QuestionUtil's blue; anything else maps to its orange.
	 */
	private int getAnswerColor(boolean isRight) {
		if (isRight) {
			return QuestionUtil.blueColor;
		}
		return QuestionUtil.orangeColor;
	}


	/**
	 * 解析字符串中 #{ ... }# 包裹的特殊代码
	 *
	 * @param result 需要解析的字符串
	 */
	private List<DataInfo> parseDataInfos(String result) {
		List<DataInfo> dateInfos = new ArrayList<DataInfo>();
		Stack<String> dateTagPairs = new Stack<String>();
		DataInfo dateInfo = null;
		String str = "";

		// The loop stops one short of the end so that each two-character window fits.
		for (int i = 0; i < result.length() - 1; i++) {
			String substr = result.substring(i, i + 2);
			// str holds the four characters ending at the current window, and an opener preceded
			// by two backslashes is not counted. For i of 0 or 1, str stays empty, so no opener
			// there is skipped.
			if (i > 1) str = result.substring(i - 2, i + 2);
			if (substr.equals("#{") && !"\\\\#{".equals(str)) {
				// Nesting is tracked with the stack, and only the outermost pair becomes an entry,
				// so "#{a#{b}#c}#" yields one entry whose content is "a#{b}#c".
				if (dateTagPairs.isEmpty()) {
					dateInfo = new DataInfo();
					dateInfo.startIndex = i;
				}
				dateTagPairs.push(substr);
			} else if (substr.equals("}#") && !dateTagPairs.isEmpty()) {
				// A "}#" with no open "#{" is treated as literal text and skipped.
				dateTagPairs.pop();
				if (dateTagPairs.isEmpty() && dateInfo != null) {
					dateInfo.endIndex = i + 2;
					// content spans the text between the delimiters, and endIndex is just past
					// "}#"; for example, "a#{x}#b" gives start 1, end 6 and content "x". An opener
					// that is never closed produces no entry.
					dateInfo.content = result.substring(dateInfo.startIndex + 2, i);
					dateInfos.add(dateInfo);
					dateInfo = null;
				}
			}
		}

		return dateInfos;
	}

	/**
	 * Span of one outermost markup block: startIndex at its opening "#", endIndex just past the
	 * closing "#", and content the text between the delimiters.
	 */
	private class DataInfo {
		/**
		 * 开始索引
		 */
		public int startIndex;
		/**
		 * 结束索引
		 */
		public int endIndex;
		/**
		 * 匹配内容
		 */
		public String content;
	}
}
