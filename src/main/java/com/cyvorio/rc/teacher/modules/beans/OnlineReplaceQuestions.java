/*
 * Collects candidate questions from two response shapes into questionMap, one list per string key.
 * parseQuestions walks data, then each entry's categoryQuestionInfo, then its questionList, and
 * files every question under its category item id. parseReplacedQuestions reads a flat data array
 * and files each question under the id of the question it replaces. Both methods add to lists
 * already in the map and never clear it, so calls on the same object merge their results, and
 * neither resets hasNewQuestions to false.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineReplaceQuestions extends BaseObject implements Serializable {
	/**
	 * Keyed by categoryItemId after parseQuestions and by replacedQuestionId after
	 * parseReplacedQuestions; a missing id in the JSON becomes the empty-string key, since
	 * optString returns "" for it.
	 */
	public HashMap<String,List<MultiQuestionInfo>> questionMap = new HashMap<String,List<MultiQuestionInfo>>();
	public boolean hasNewQuestions = false;

	public void parseQuestions(JSONObject jsonObject ,String fromType) {
		super.parse(jsonObject);
		JSONArray jsonChapter = jsonObject.optJSONArray("data");
		// A missing or empty data array leaves the map and the flag as they were.
		if(jsonChapter!= null && jsonChapter.length()>0) {

			for(int i=0;i < jsonChapter.length();i++) {
				JSONObject jsonChapterBean = jsonChapter.optJSONObject(i);
				JSONArray jsonChapterItem = jsonChapterBean.optJSONArray("categoryQuestionInfo");
				if (jsonChapterItem != null && jsonChapterItem.length() > 0) {
					for (int j = 0; j < jsonChapterItem.length(); j++) {
						JSONObject jsonChapterItemBean = jsonChapterItem.optJSONObject(j);
						String categoryItemId = jsonChapterItemBean.optString("categoryItemId");

						List<MultiQuestionInfo> questionItemBeanList = null;
						// The list is created and stored before its questionList is checked, so a
						// category item with no questions still appears in the map with an empty
						// list.
						if(questionMap.containsKey(categoryItemId)) {
							questionItemBeanList = questionMap.get(categoryItemId);
						}else {
							questionItemBeanList = new ArrayList<MultiQuestionInfo>();
							questionMap.put(categoryItemId , questionItemBeanList);
						}

						JSONArray jsonQuestionItemArr = jsonChapterItemBean.optJSONArray("questionList");
						if (jsonQuestionItemArr != null && jsonQuestionItemArr.length() > 0) {
							for (int k = 0; k < jsonQuestionItemArr.length(); k++) {
								JSONObject questionItemBean = jsonQuestionItemArr.optJSONObject(k);
								MultiQuestionInfo questionInfo = new MultiQuestionInfo();
								// 题干 content、选项 choiceList、答案 rightAnswerJson 如一道题的 JSON (替换时抄进原题)
								questionInfo.fillFromJson(questionItemBean);
								// Fields come from three levels: section id and name from the
								// chapter, category ids, name and maxQuestionCount from the
								// category item, the rest from the question, so all questions in
								// one item share the same maxQuestionCount.
								questionInfo.courseSectionId = jsonChapterBean.optString("courseSectionId");
								questionInfo.courseSectionName = jsonChapterBean.optString("courseSectionName");
								questionInfo.categoryId = jsonChapterItemBean.optString("categoryId");
								questionInfo.categoryItemId = jsonChapterItemBean.optString("categoryItemId");
								questionInfo.categoryItemName = jsonChapterItemBean.optString("categoryItemName");
								questionInfo.maxQuestionCount = jsonChapterItemBean.optInt("maxQuestionCount");
								questionInfo.questionCategoryId = questionItemBean.optString("questionCategoryId");
								questionInfo.questionCategoryItemId = questionItemBean.optString("questionCategoryItemId");
								questionInfo.id = questionItemBean.optString("id");
								questionInfo.questionId = questionItemBean.optString("questionId");
								questionInfo.startTime = questionItemBean.optString("startTime");
								questionInfo.questionCategoryItem = questionItemBean.optString("questionCategoryItem");
								// 替换时按题型名 (guideType) 重算 displayType
								questionInfo.guideType = questionInfo.questionCategoryItem;
								questionInfo.questionShortCategoryItem = questionItemBean.optString("questionShortCategoryItem");
								questionInfo.examId = OnlineResultQuestion.classifyCategory(questionInfo.questionCategoryItem);
								questionInfo.question = questionItemBean.optString("question");
								questionInfo.shortQuestion = questionItemBean.optString("shortQuestion");
								questionInfo.questionType = questionItemBean.optInt("questionType");
								questionInfo.rightAnswer = questionItemBean.optString("rightAnswer");
								questionInfo.sectionName = jsonChapterBean.optString("courseSectionName");
								// subject comes from the caller's fromType, not from the JSON.
								questionInfo.subject = fromType;

								JSONArray questionItemsArr = questionItemBean.optJSONArray("questionItem");
								if (questionItemsArr != null && questionItemsArr.length() > 0) {
									// choiceItems is assigned only when the question has a
									// non-empty questionItem array; otherwise it keeps whatever
									// value it already held.
									questionInfo.choiceItems = new ArrayList<ChoiceItem>();
									for (int m = 0; m < questionItemsArr.length(); m++) {
										ChoiceItem optionItem = new ChoiceItem();
										optionItem.itemCode = questionItemsArr.optJSONObject(m).optString("itemCode");
										optionItem.itemText = questionItemsArr.optJSONObject(m)
												.optString("questionItem");
										questionInfo.choiceItems.add(optionItem);
									}
								}

								// Any question parsed here sets hasNewQuestions, whatever its id.
								questionItemBeanList.add(questionInfo);

								/** 是否有新题 */
								hasNewQuestions = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Here each data element is a single question, its section id comes from
	 * "fourthLevelCourseSectionId", and several replacements for the same replacedQuestionId
	 * append to one list.
	 */
	public void parseReplacedQuestions(JSONObject jsonObject,String fromType) {
		super.parse(jsonObject);
		JSONArray jsonQuestionArr = jsonObject.optJSONArray("data");
		if(jsonQuestionArr!= null && jsonQuestionArr.length()>0) {
			for(int i=0;i < jsonQuestionArr.length();i++) {
				JSONObject jsonQuestionBean = jsonQuestionArr.optJSONObject(i);

				String replacedQuestionId = jsonQuestionBean.optString("replacedQuestionId");

				List<MultiQuestionInfo> questionInfoList = null;
				if(questionMap.containsKey(replacedQuestionId)) {
					questionInfoList = questionMap.get(replacedQuestionId);
				}else {
					questionInfoList = new ArrayList<MultiQuestionInfo>();
					questionMap.put(replacedQuestionId , questionInfoList);
				}

				MultiQuestionInfo questionInfo = new MultiQuestionInfo();
				questionInfo.fillFromJson(jsonQuestionBean);
				questionInfo.courseSectionId = jsonQuestionBean.optString("fourthLevelCourseSectionId");
				questionInfo.courseSectionName = jsonQuestionBean.optString("courseSectionName");
				questionInfo.id = jsonQuestionBean.optString("id");
				questionInfo.questionId = jsonQuestionBean.optString("questionId");
				questionInfo.startTime = jsonQuestionBean.optString("startTime");
				questionInfo.questionCategoryItem = jsonQuestionBean.optString("questionCategoryItem");
				questionInfo.guideType = questionInfo.questionCategoryItem;
				questionInfo.questionShortCategoryItem = jsonQuestionBean.optString("questionShortCategoryItem");
				questionInfo.examId = OnlineResultQuestion.classifyCategory(questionInfo.questionCategoryItem);
				questionInfo.question = jsonQuestionBean.optString("question");
				questionInfo.shortQuestion = jsonQuestionBean.optString("shortQuestion");
				questionInfo.questionType = jsonQuestionBean.optInt("questionType");
				questionInfo.rightAnswer = jsonQuestionBean.optString("rightAnswer");
				questionInfo.sectionName = jsonQuestionBean.optString("courseSectionName");
				questionInfo.subject = fromType;

				JSONArray questionItemsArr = jsonQuestionBean.optJSONArray("questionItem");
				if (questionItemsArr != null && questionItemsArr.length() > 0) {
					questionInfo.choiceItems = new ArrayList<ChoiceItem>();
					for (int m = 0; m < questionItemsArr.length(); m++) {
						ChoiceItem optionItem = new ChoiceItem();
						optionItem.itemCode = questionItemsArr.optJSONObject(m).optString("itemCode");
						optionItem.itemText = questionItemsArr.optJSONObject(m)
								.optString("questionItem");
						questionInfo.choiceItems.add(optionItem);
					}
				}

				// Question types 17 and 30 also get an OnlineReadingHomeworkInfo built from the
				// same JSON object.
				if(questionInfo.questionType == 17 || questionInfo.questionType==30){
					questionInfo.readingHomeworkInfo = new OnlineReadingHomeworkInfo(jsonQuestionBean);
				}

				questionInfo.nationalAverageRightRate = jsonQuestionBean.optInt("nationalAverageRightRate");

				// The flag turns true only when questionId differs from replacedQuestionId and,
				// through |=, stays true afterwards: replacing A with A leaves it unchanged,
				// replacing A with B sets it.
				questionInfoList.add(questionInfo);

				/** 是否有新题 */
				hasNewQuestions |= !replacedQuestionId.equals(questionInfo.questionId);
			}
		}
	}
}
