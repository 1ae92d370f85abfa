/*
 * Flattens a three-level English question response, data to groups to questions, into
 * MultiQuestionInfo objects appended to the inherited questions list, numbering them with a
 * running counter that starts at the constructor's value. getSequence exposes the last number used
 * so numbering can continue in a later parser. Besides the section, category and answer fields,
 * each question gets a second set of fields copied from its ids at the end. It parses the same
 * shape as the phonics parser, but reads no displayType and fills sectionId from the category id
 * rather than the section id.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineResultEngQuestion extends OnlineResultQuestion {
    /**
     * Pre-incremented per question, so a start of 0 numbers the first question 1.
     */
    private int sequence;

    public OnlineResultEngQuestion(int sequenceStart) {
        sequence = sequenceStart;
    }

    public int getSequence(){
		return sequence;
	}

    @Override
    public void parseQuestions(JSONObject jsonObject, String fromType) {
        JSONArray jsonThirdLevel = jsonObject.optJSONArray("data");
        if (jsonThirdLevel != null && jsonThirdLevel.length() > 0) {
            for (int i = 0, len = jsonThirdLevel.length(); i < len; i++) {
                JSONObject jsonThirdLevelItem = jsonThirdLevel.optJSONObject(i);

                JSONArray jsonForthLevel = jsonThirdLevelItem.optJSONArray("list");
                if (jsonForthLevel != null && jsonForthLevel.length() > 0) {
                    for (int j = 0, cjk = jsonForthLevel.length(); j < cjk; j++) {
                        JSONObject jsonQuestion = jsonForthLevel.optJSONObject(j);
                        JSONArray jsonQuestionItemArr = jsonQuestion
                                .optJSONArray("list");
                        // ck is 0 for a group without "list", so the inner null check never sees a
                        // null array.
                        for (int k = 0, ck = jsonQuestionItemArr == null ? 0 : jsonQuestionItemArr.length(); k < ck; k++) {
                            if (jsonQuestionItemArr != null && jsonQuestionItemArr.length() > 0) {
                                JSONObject questionItemBean = jsonQuestionItemArr.optJSONObject(k);
                                MultiQuestionInfo questionInfo = new MultiQuestionInfo();
                                questionInfo.sequence = ++sequence;
                                questionInfo.courseSectionId = questionItemBean.optString("fourthLevelCourseSectionId");
                                questionInfo.courseSectionName = questionItemBean.optString("fourthLevelCourseSectionName");
                                // Alias pairs: the fourthLevel fields copy courseSection, the
                                // thirdLevel fields copy thirdCourseSection.
                                questionInfo.fourthLevelCourseSectionId = questionInfo.courseSectionId;
                                questionInfo.fourthLevelCourseSectionName = questionInfo.courseSectionName;
                                questionInfo.thirdCourseSectionId = questionItemBean.optString("thirdLevelCourseSectionId");
                                questionInfo.thirdCourseSectionName = questionItemBean.optString("thirdLevelCourseSectionName");
                                questionInfo.thirdLevelCourseSectionId = questionInfo.thirdCourseSectionId;
                                questionInfo.thirdLevelCourseSectionName = questionInfo.thirdCourseSectionName;

                                questionInfo.categoryId = questionItemBean.optString("categoryId");
                                questionInfo.categoryItemId = questionItemBean.optString("categoryItemId");
                                questionInfo.categoryItemName = questionItemBean.optString("categoryItemName");
                                // maxQuestionCount comes from the group, so every question in one
                                // group shares it.
                                questionInfo.maxQuestionCount = jsonQuestion.optInt("maxQuestionCount");

                                questionInfo.questionCategoryId = questionItemBean.optString("questionCategoryId");
                                questionInfo.questionCategoryItemId = questionItemBean.optString("questionCategoryItemId");
                                // Overwritten a few lines below by the question's own
                                // questionType; a question without that key ends with 0.
                                questionInfo.questionType = jsonThirdLevelItem.optInt("questionType");
                                questionInfo.id = questionItemBean.optString("id");
                                questionInfo.questionId = questionItemBean.optString("questionId");
                                questionInfo.startTime = questionItemBean.optString("startTime");
                                questionInfo.questionCategoryItem = questionItemBean.optString("questionCategoryItem");
                                questionInfo.questionShortCategoryItem = questionItemBean.optString("questionShortCategoryItem");
                                // examId is set only when questionShortCategoryItem is non-empty,
                                // yet it is the full category name that gets classified.
                                if(!TextUtils.isEmpty(questionInfo.questionShortCategoryItem)){
                                    questionInfo.examId = classifyCategory(questionInfo.questionCategoryItem);
                                }
                                questionInfo.shortQuestion = questionItemBean.optString("shortQuestion");
                                // 题目视图 (multicourse/questionview) 读题干 content、答案 rightAnswerJson、选项 choiceList (label、content)
                                questionInfo.content = questionInfo.question = questionItemBean.optString("question");
                                questionInfo.questionType = questionItemBean.optInt("questionType");
                                questionInfo.rightAnswerJson = questionInfo.rightAnswer = questionItemBean.optString("rightAnswer");
                                questionInfo.sectionName = questionItemBean.optString("fourthLevelCourseSectionName");
                                questionInfo.subject = fromType;
                                questionInfo.status = 0;

                                if (TextUtils.isEmpty(questionInfo.sectionName)) {
                                    questionInfo.sectionName = questionInfo.courseSectionName;
                                }

                                JSONArray questionItemsArr = questionItemBean
                                        .optJSONArray("questionItem");
                                if (questionItemsArr != null
                                        && questionItemsArr.length() > 0) {
                                    // One list object serves as both choiceList and choiceItems; a
                                    // question without options gets neither.
                                    questionInfo.choiceList = questionInfo.choiceItems = new ArrayList<ChoiceItem>();
                                    for (int m = 0; m < questionItemsArr
                                            .length(); m++) {
                                        ChoiceItem optionItem = new ChoiceItem();
                                        optionItem.label = optionItem.itemCode = questionItemsArr
                                                .optJSONObject(m).optString(
                                                        "itemCode");
                                        optionItem.content = optionItem.itemText = questionItemsArr
                                                .optJSONObject(m).optString(
                                                        "questionItem");
                                        questionInfo.choiceItems.add(optionItem);
                                    }
                                }

                                // Types 17 and 30 additionally parse reading-homework data from
                                // the same question object.
                                if(questionInfo.questionType == 17 || questionInfo.questionType==30){
                                    questionInfo.readingHomeworkInfo = new OnlineReadingHomeworkInfo(questionItemBean);
                                }

                                // 0 when the key is absent.
                                questionInfo.nationalAverageRightRate = questionItemBean.optInt("nationalAverageRightRate");
                                // The basket matches questions by these names (section, word, type) and groups them by section;
                                // chapter is the fourth-level section's name (精选练习's questions are counted by their packages).
                                questionInfo.volume = questionInfo.courseSectionId;
                                questionInfo.chapter = questionInfo.courseSectionName;
                                // sectionId holds the category id here, whereas the phonics parser
                                // sets it to the section id.
                                questionInfo.sectionId = questionInfo.categoryId;
                                questionInfo.itemId = questionInfo.categoryItemId;
                                questionInfo.unit = questionInfo.questionCategoryId;
                                questionInfo.typeIdText = questionInfo.questionCategoryItemId;
                                // volume and fourthLevelId both receive the fourth-level section
                                // id, so questions from one section share both values.
                                questionInfo.fourthLevelId = questionInfo.courseSectionId;

                                // Appended in parse order; the list is never cleared here.
                                questions.add(questionInfo);
                            }
                        }
                    }
                }
            }
        }
    }
}
