/*
 * Parses a reading-homework detail into two flat lists. "questionNavi" feeds questions: for each
 * passage there is a header QuestionItem at orderIndex 1, followed by its step questions at
 * orderIndex 2. "questionList" feeds details: first one summary header (questionType -1) holding
 * the overall counts, then for each passage an entry of type -2 followed by its step questions,
 * each with its answers parsed and its view fields filled. Both lists keep the reply's order, so a
 * passage's children always come right after it.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem.QuestionItem;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineStudentReadingHomeworkDetailInfo extends BaseObject implements Serializable {

    public ArrayList<MultiHomeworkDetailInfo> details = new ArrayList<>();
    public List<QuestionItem> questions = new ArrayList<>();
    public String homeworkId;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject jsonObj = jsonObject.optJSONObject("data");
            if (jsonObj == null) {
                return;
            }
            homeworkId = jsonObj.optString("homeworkId");

            if (jsonObj.has("questionNavi")) {
                JSONArray jsonArray = jsonObj.optJSONArray("questionNavi");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        QuestionItem questionItem = new QuestionItem();
                        // The position is 1-based: the third element passes 3 to
                        // StringUtils.toChineseNumber, and the result is wrapped in "第" and "篇".
                        questionItem.questionNo = "第" + StringUtils.toChineseNumber(i + 1) + "篇";
                        questionItem.orderIndex = 1;
                        questionItem.picture = item.optString("picture");
                        questions.add(questionItem);
                        JSONArray stepQuestionJsonArr = item.optJSONArray("stepQuestion");
                        if (stepQuestionJsonArr != null) {
                            for (int j = 0; j < stepQuestionJsonArr.length(); j++) {
                                JSONObject stepQuestion = stepQuestionJsonArr.optJSONObject(j);
                                // QuestionItem(JSONObject) fills the step question's fields;
                                // orderIndex 2 ties it to the header added just before.
                                QuestionItem stepQuestionItem = new QuestionItem(stepQuestion);
                                stepQuestionItem.orderIndex = 2;
                                questions.add(stepQuestionItem);
                            }
                        }
                    }
                }
            }

            JSONArray jsonArray = jsonObj.optJSONArray("questionList");
            if (jsonArray != null && jsonArray.length() > 0) {
                // The header holds no question; questionType -1 sets it apart from passages (-2)
                // and from step questions, which use the reply's type, or 0 when it is absent. The
                // header is added only when questionList has at least one entry.
                MultiHomeworkDetailInfo sectionInfo = new MultiHomeworkDetailInfo();
                sectionInfo.questionType = -1;
                sectionInfo.sectionName2 = "阅读练习";
                // The counts are taken from "data" as given, not summed from the entries below.
                sectionInfo.rightCount = jsonObj.optInt("rightCount");
                sectionInfo.totalCount = jsonObj.optInt("totalCount");
                details.add(sectionInfo);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject item = jsonArray.optJSONObject(j);
                    MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo();
                    // questionIndex is the index within its own level. Passages count from 0, and
                    // each passage's step questions restart at 0 (k).
                    info.questionIndex = j;
                    info.questionId = item.optString("questionId");
                    info.content = item.optString("question");
                    info.title = item.optString("title");
                    info.questionType = -2;
                    // readingTag takes precedence over tag, and both default to 1. Example:
                    // {"tag":3} gives level 3, and {"readingTag":2,"tag":3} gives level 2.
                    if (item.has("readingTag")) {
                        info.level = item.optInt("readingTag", 1);
                    } else {
                        info.level = item.optInt("tag", 1);
                    }
                    details.add(info);
                    JSONArray stepQuestionListJsonArr = item.optJSONArray("stepQuestionList");
                    if (stepQuestionListJsonArr != null) {
                        for (int k = 0; k < stepQuestionListJsonArr.length(); k++) {
                            JSONObject stepQuestionList = stepQuestionListJsonArr.optJSONObject(k);
                            MultiHomeworkDetailInfo stepDetailInfo = new MultiHomeworkDetailInfo();
                            stepDetailInfo.questionIndex = k;
                            stepDetailInfo.question = stepQuestionList.optString("question");
                            stepDetailInfo.questionId = stepQuestionList.optString("questionId");
                            stepDetailInfo.questionType = stepQuestionList.optInt("questionType", 0);
                            stepDetailInfo.questionTip = stepQuestionList.optString("shortQuestion");
                            // The names cross over: questionContent holds the right answer,
                            // originAnswer the first answer and currentAnswer the redo answer. The
                            // parseAnswers calls and assignments below rely on this mapping.
                            stepDetailInfo.questionContent = stepQuestionList.optString("rightAnswer");
                            stepDetailInfo.originAnswer = stepQuestionList.optString("answer");
                            stepDetailInfo.currentAnswer = stepQuestionList.optString("redoAnswer");
                            // "Y" or 1 counts as right. A missing key or any other value is false.
                            stepDetailInfo.isRight = TextUtils.equals(stepQuestionList.optString("isRight"), "Y") || TextUtils.equals(stepQuestionList.optString("isRight"), "1");
                            stepDetailInfo.score2 = stepQuestionList.optInt("score");
                            stepDetailInfo.redoTimes = stepQuestionList.optInt("redoTimes");
                            // choiceItems is always a fresh list, left empty when "questionItem"
                            // is absent or empty, so it is never null here.
                            stepDetailInfo.choiceItems = new ArrayList<>();
                            JSONArray choiceArr = stepQuestionList.optJSONArray("questionItem");
                            if (choiceArr != null && choiceArr.length() > 0) {
                                for (int m = 0; m < choiceArr.length(); m++) {
                                    ChoiceItem choiceItem = new ChoiceItem();
                                    // Each option entry must be a JSON object, since
                                    // optJSONObject(m) is dereferenced directly.
                                    choiceItem.label = choiceArr.optJSONObject(m).optString("itemCode");
                                    choiceItem.content = choiceArr.optJSONObject(m).optString("questionItem");
                                    stepDetailInfo.choiceItems.add(choiceItem);
                                }
                            }
                            stepDetailInfo.correctAnswers = stepDetailInfo.parseAnswers(stepDetailInfo.questionContent);
                            stepDetailInfo.standardAnswers = stepDetailInfo.parseAnswers(stepDetailInfo.originAnswer);
                            stepDetailInfo.studentAnswers = stepDetailInfo.parseAnswers(stepDetailInfo.currentAnswer);
                            // 题干、选项、她的答案和正确答案交给题目视图
                            stepDetailInfo.answer = stepDetailInfo.originAnswer;
                            stepDetailInfo.rightAnswer = stepDetailInfo.questionContent;
                            // Runs last, after answer, rightAnswer and the parsed answer lists
                            // have all been assigned.
                            stepDetailInfo.fillViewFields();
                            details.add(stepDetailInfo);
                        }
                    }
                }
            }
        }
    }
}
