/*
 * Parses a test-paper response whose "data" object carries an optional expectedTime and a
 * questionList, turning each list entry into a MultiQuestionInfo appended to questions. Unlike the
 * English parsers it numbers nothing, takes subject from each question rather than from a caller,
 * and adds timing, code and number fields plus any step questions, kept as raw JSON text. A null
 * response, or one without a "data" object, returns right after super.parse with nothing added.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineResultPaperTestQuestion extends BaseObject implements Serializable{

	/**
	 * Only appended to, so parsing twice into the same object holds both papers' questions.
	 */
	public List<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();
	public int expectedTime;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		if (jsonObject==null) return;

		JSONObject questionJsonObject = jsonObject.optJSONObject("data");
		if(questionJsonObject == null) return;

		// The has() check keeps any earlier expectedTime when the key is absent, instead of
		// resetting it to 0.
		if (questionJsonObject.has("expectedTime")) {
			expectedTime = questionJsonObject.optInt("expectedTime");
		}

		if(questionJsonObject.has("questionList")){
			JSONArray questionListJsonArray = questionJsonObject
					.optJSONArray("questionList");
			if(questionListJsonArray!=null && questionListJsonArray.length()>0){
				for(int j = 0 ; j < questionListJsonArray.length();j++){
					JSONObject questionItem = questionListJsonArray.optJSONObject(j);

					MultiQuestionInfo questionInfo = new MultiQuestionInfo();
					// The section id comes from "courseSectionId" while the name comes from
					// "fourthLevelCourseSectionName"; the fourth-level alias fields copy both.
					questionInfo.courseSectionId = questionItem.optString("courseSectionId");
					questionInfo.courseSectionName = questionItem
							.optString("fourthLevelCourseSectionName");
					questionInfo.fourthLevelCourseSectionId = questionInfo.courseSectionId;
					questionInfo.fourthLevelCourseSectionName = questionInfo.courseSectionName;
					questionInfo.thirdCourseSectionId = questionItem
							.optString("thirdLevelCourseSectionId");
					questionInfo.thirdCourseSectionName = questionItem
							.optString("thirdLevelCourseSectionName");
					questionInfo.thirdLevelCourseSectionId = questionInfo.thirdCourseSectionId;
					questionInfo.thirdLevelCourseSectionName = questionInfo.thirdCourseSectionName;
					
					questionInfo.categoryId = questionItem.optString("categoryId");
					questionInfo.categoryItemId = questionItem.optString("categoryItemId");
					questionInfo.categoryItemName = questionItem.optString("categoryItemName");
					questionInfo.questionCategoryId = questionItem.optString("questionCategoryId");
					questionInfo.questionCategoryItemId = questionItem.optString("questionCategoryItemId");
					questionInfo.questionType = questionItem.optInt("questionType");
					questionInfo.id = questionItem.optString("id");
					questionInfo.questionId = questionItem.optString("questionId");
					questionInfo.startTime = questionItem.optString("startTime");
					questionInfo.questionCategoryItem = questionItem.optString("questionCategoryItem");
					questionInfo.shortQuestion = questionItem.optString("shortQuestion");
					// 题目视图 (multicourse/questionview) 读题干 content、答案 rightAnswerJson、选项 choiceList (label、content)
					questionInfo.content = questionInfo.question = questionItem.optString("question");
					questionInfo.questionType = questionItem.optInt("questionType");
					questionInfo.rightAnswerJson = questionInfo.rightAnswer = questionItem.optString("rightAnswer");
					questionInfo.displayTypeText = questionItem.optString("displayTypeText");
					questionInfo.sectionName = questionItem.optString("fourthLevelCourseSectionName");
					// subject is read per question from the JSON, so one paper can mix subjects.
					questionInfo.subject = questionItem.optString("subject");
					// spendTime and estimatedTime are 0 when absent.
					questionInfo.spendTime = questionItem.optLong("spendTime");
					questionInfo.estimatedTime = questionItem.optLong("estimatedTime");
					questionInfo.questionCode = questionItem.optString("questionCode");
					questionInfo.questionNo = questionItem.optInt("questionNo");
					questionInfo.status = 0;

					if (TextUtils.isEmpty(questionInfo.sectionName)) {
						questionInfo.sectionName = questionInfo.courseSectionName;
					}
					
					JSONArray questionItemsArr = questionItem
							.optJSONArray("questionItem");
					if (questionItemsArr != null && questionItemsArr.length() > 0) {
						// choiceList and choiceItems share one list; both stay unassigned for a
						// question without options.
						questionInfo.choiceList = questionInfo.choiceItems = new ArrayList<ChoiceItem>();
						for (int m = 0; m < questionItemsArr.length(); m++) {
							ChoiceItem optionItem = new ChoiceItem();
							optionItem.label = optionItem.itemCode = questionItemsArr.optJSONObject(m)
									.optString("itemCode");
							optionItem.content = optionItem.itemText = questionItemsArr.optJSONObject(m)
									.optString("questionItem");
							questionInfo.choiceItems.add(optionItem);
						}
					}
					
					if(questionInfo.questionType == 17 || questionInfo.questionType==30){
						questionInfo.readingHomeworkInfo = new OnlineReadingHomeworkInfo(questionItem);
					}

					// Each step question is stored as its JSON text; a non-object element makes
					// optJSONObject return null and toString throw NullPointerException, which
					// parse does not catch.
					JSONArray stepQuestionArr = questionItem.optJSONArray("stepQuestionList");//步骤题
					if(stepQuestionArr!=null && stepQuestionArr.length()>0){
						questionInfo.stepQuestions = new ArrayList<String>();
						for (int k = 0; k < stepQuestionArr.length(); k++) {
							String stepQuestionJSon = stepQuestionArr.optJSONObject(k).toString();
							if(!TextUtils.isEmpty(stepQuestionJSon)){
								questionInfo.stepQuestions.add(stepQuestionJSon);
							}
						}
					}

					questionInfo.nationalAverageRightRate = questionItem.optInt("nationalAverageRightRate");

					questions.add(questionInfo);
				}
			}
		}

	}

}
