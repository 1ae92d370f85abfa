/*
 * Parses a student's English homework questions on top of StudentWorkQuestionList. parseSection
 * overrides the base hook and sends each section either to typed parsing, when it has a
 * questionType key, or to grouped parsing. Both paths add a header EnglishHWDetialInfo to
 * detailInfos, then parse each question with parseSectionQuestion and set isRight. After the base
 * parse, the navigator array becomes EnQuestionItem entries, and each detail with choice items
 * gets its view fields filled.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentEnglishQuestionList extends StudentWorkQuestionList {
    /**
     * Holds the questionType of the most recent typed section and is overwritten by each one.
     */
    public String questionType3;

    public StudentEnglishQuestionList() {
        super();
    }


    @Override
    public void parse(JSONObject data) {
        // The base parse runs first, so detailInfos is already filled when the loop below walks
        // it.
        super.parse(data);
        if (data != null) {
            JSONObject attach = data.optJSONObject("data");
            if (attach != null && attach.has("questionsNavigator")) {
                JSONArray questionsJsonArray = attach.optJSONArray("questionsNavigator");
                if (questionsJsonArray != null && questionsJsonArray.length() > 0) {
                    for (int i = 0; i < questionsJsonArray.length(); i++) {
                        JSONObject questionItem = questionsJsonArray.optJSONObject(i);
                        // EnQuestionItem takes questionNo from orderIndex instead of questionNo.
                        questionNaviItems.add(new QuestionSectionItem.EnQuestionItem(questionItem));
                    }
                }
            }
            // 题目 (不是各组的标题行) 交给题目视图
            for (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail : detailInfos) {
                if (detail.choiceItems != null) {
                    detail.fillViewFields();
                }
            }
        }
    }

    private void dispatchQuestion(JSONObject data) {
        // Only the presence of the key decides the path; its value is not checked here.
        boolean isSoucneTypeSixFR = data.has("questionType");

        if (isSoucneTypeSixFR) {
            questionType3 = data.optString("questionType");
            parseTypedQuestions(data);
        } else {
            parseGroupedQuestions(data);
        }

    }

    /**
     * Builds one header followed by its questions. A missing list is treated as empty, so a header
     * with totalCount 0 is still added.
     */
    private void parseTypedQuestions(JSONObject data) {
        String title = data.optString("knowledge");
        JSONArray questionArray = data.optJSONArray("list");
        if (questionArray == null) {
            questionArray = new JSONArray();
        }

        EnglishHWDetialInfo englishHWDetialInfo = new EnglishHWDetialInfo();
        englishHWDetialInfo.sectionName5 = title;
        englishHWDetialInfo.sectionName2 = Utils.getTypeNameWithMode(questionType3 ,"2");
        englishHWDetialInfo.itemType = englishHWDetialInfo.questionType = -1;
        englishHWDetialInfo.rightCount = data.optInt("rightNum");
        // totalCount is the array length, while rightCount comes from the rightNum key.
        englishHWDetialInfo.totalCount = questionArray.length();
        detailInfos.add(englishHWDetialInfo);

        for (int i = 0; i < questionArray.length(); i++) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo typedQuestion = parseSectionQuestion(questionArray.optJSONObject(i), englishHWDetialInfo.sectionName2, i);
            // pageNo is the position within this section and restarts at 0 for every section.
            typedQuestion.pageNo = i;

            // Only the value 1 counts as right; 0, 2 or a missing key give false.
            int isRight = questionArray.optJSONObject(i).optInt("isRight");
            typedQuestion.isRight = isRight == 1;
        }
    }

    private void parseGroupedQuestions(JSONObject data) {
        EnglishHWDetialInfo englishHWDetialInfo;
        // Without a list key, the section adds no header and no questions.
        if (!data.has("list")) {
            return;
        }

        String typeId = data.optString("questionType");
        // Type ids 3005 and 3006 form one flat group whose header label is fixed by the id, not
        // read from the data.
        if (TextUtils.equals("3005", typeId) || TextUtils.equals("3006", typeId)) {

            englishHWDetialInfo = new EnglishHWDetialInfo();
            englishHWDetialInfo.sectionName5 = "";
            englishHWDetialInfo.itemType = englishHWDetialInfo.questionType = -1;
            englishHWDetialInfo.sectionName2 = TextUtils.equals("3005", typeId) ? "在线听写" : "纸质听写";
            detailInfos.add(englishHWDetialInfo);

            JSONArray questionsJsonArray = data.optJSONArray("list");
            englishHWDetialInfo.rightCount = data.optInt("rightNum");
            englishHWDetialInfo.totalCount = questionsJsonArray.length();
            if (questionsJsonArray != null && questionsJsonArray.length() > 0) {
                for (int i = 0; i < questionsJsonArray.length(); i++) {
                    OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionItem = parseSectionQuestion(questionsJsonArray.optJSONObject(i), englishHWDetialInfo.sectionName2, i);
                    int isRight = questionsJsonArray.optJSONObject(i).optInt("isRight");
                    questionItem.isRight = isRight == 1;
                }
            }
            // questionCount accumulates across all sections parsed into this object.
            questionCount += questionsJsonArray.length();
        } else {
            JSONArray subTypeArray = data.optJSONArray("list");

            if (subTypeArray != null && subTypeArray.length() > 0) {
                // Each sub-group with at least one question gets its own header. Entries without a
                // list, or with an empty one, add nothing.
                for (int j = 0; j < subTypeArray.length(); j++) {
                    JSONObject item = subTypeArray.optJSONObject(j);

                    if (item.has("list")) {
                        JSONArray questionsJsonArray = item.optJSONArray("list");
                        if (questionsJsonArray != null && questionsJsonArray.length() > 0) {
                            englishHWDetialInfo = new EnglishHWDetialInfo();
                            // courseSectionName is used when the key exists; otherwise
                            // thirdLevelCourseSectionName is used.
                            if (data.has("courseSectionName")) {
                                englishHWDetialInfo.sectionName5 = j == 0 ? data.optString("courseSectionName") : "";
                            } else {
                                englishHWDetialInfo.sectionName5 = j == 0 ? data.optString("thirdLevelCourseSectionName") : "";
                            }
                            englishHWDetialInfo.itemType = englishHWDetialInfo.questionType = -1;
                            // The label falls back in order: fourthLevelCourseSectionName, then
                            // subGroupName, then questionTypeName. If the first is "" and
                            // subGroupName is "A", the label is "A".
                            englishHWDetialInfo.sectionName2 = item.optString("fourthLevelCourseSectionName");
                            if (TextUtils.equals("", englishHWDetialInfo.sectionName2)) {
                                englishHWDetialInfo.sectionName2 = item.optString("subGroupName");
                            }

                            if (TextUtils.equals("", englishHWDetialInfo.sectionName2)) {
                                englishHWDetialInfo.sectionName2 = item.optString("questionTypeName");
                            }
                            englishHWDetialInfo.rightCount = item.optInt("rightNum");
                            englishHWDetialInfo.totalCount = questionsJsonArray.length();
                            detailInfos.add(englishHWDetialInfo);

                            for (int i = 0; i < questionsJsonArray.length(); i++) {
                                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionItem = parseSectionQuestion(questionsJsonArray.optJSONObject(i), englishHWDetialInfo.sectionName2, i);

                                int isRight = questionsJsonArray.optJSONObject(i).optInt("isRight");
                                questionItem.isRight = isRight == 1;
                            }
                            questionCount += questionsJsonArray.length();
                        }

                    }

                }
            }
        }
    }

    /**
     * Every section handed to this hook goes through dispatchQuestion.
     */
    @Override
    protected void parseSection(JSONObject data) {
        dispatchQuestion(data);
    }

    /**
     * A non-static inner class, so each header instance keeps a reference to the enclosing list
     * object.
     */
    public class EnglishHWDetialInfo extends OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo {
        public int itemType;
        public String unitName;

        public String sectionName5;
    }
}
