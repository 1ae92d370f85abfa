/*
 * Reads the answer statistics for one question from data: right, wrong and half-right counts, the
 * question text, the right answer, the explanation and the rate. It also builds choiceItems from
 * the questionItem array, giving each option its itemCode and text.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineFillQuestionInfo extends BaseObject implements Serializable {

	// 正确人数
	public int rightCount;
	// 错误人数
	public int wrongCount;
	// 半对人数
	public int halfRightCount;
	// 问题id
	public String questionId;
	// 正确答案
	public String rightAnswer;
	// 题目
	public String question;
	// 答案分析
	public String answerExplain;
	// 选择题选项
	public ArrayList<ChoiceItem> choiceItems;
	// 正确率
	public int rate  = -1;

	/**
	 * rate starts at -1, but optInt overwrites it with 0 whenever data exists without a rate. So
	 * -1 remains only when there is no data at all.
	 */
	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		if (jsonObject == null) {
			return;
		}

		JSONObject jsonData = jsonObject.optJSONObject("data");
		if (jsonData == null) {
			return;
		}

		rightCount = jsonData.optInt("rightCount");
		wrongCount = jsonData.optInt("wrongCount");
		halfRightCount = jsonData.optInt("halfRightCount");
		questionId = jsonData.optString("questionId");
		rightAnswer = jsonData.optString("rightAnswer");
		question = jsonData.optString("question");
		answerExplain = jsonData.optString("answerExplain");
		rate = jsonData.optInt("rate");

		// Once data exists, choiceItems is non-null even when questionItem is absent.
		choiceItems = new ArrayList<>();
		JSONArray questions = jsonData.optJSONArray("questionItem");
		if (questions != null) {
			ChoiceItem ChoiceItem;

			for (int i = 0; i < questions.length(); i++) {
				// A non-object entry makes optJSONObject return null and throws a
				// NullPointerException. That exception is caught, so only that option is skipped
				// and the rest are still added.
				try {
					ChoiceItem = new ChoiceItem();
					ChoiceItem.code = questions.optJSONObject(i).optString(
							"itemCode");
					ChoiceItem.content = questions.optJSONObject(i).optString(
							"questionItem");
					choiceItems.add(ChoiceItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
