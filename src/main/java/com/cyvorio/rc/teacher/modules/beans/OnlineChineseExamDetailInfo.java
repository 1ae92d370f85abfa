/*
 * Builds a flat, display-ordered list of answer-detail rows from an exam result. Each entry of
 * data.questionByTypes becomes one header row with questionType -1, followed by one row per
 * sub-question. Groups of type 13, 36 or 44 go through parseReadingType, which puts passage fields
 * on the header. All other groups go through parseQuestionType. Both paths count correct
 * sub-questions and write the total and correct counts onto the header once its rows have been
 * read.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChineseExamDetailInfo extends BaseObject {

    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> details;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        jsonObject = jsonObject.optJSONObject("data");
        // With no data object, details stays null. Otherwise details is an empty list even when
        // questionByTypes is missing or empty.
        if (jsonObject == null)
            return;
        JSONArray array = jsonObject.optJSONArray("questionByTypes");
        details = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject questionObj = array.optJSONObject(i);
                // The type is compared as a string, so a numeric 13 in the JSON still matches,
                // because optString converts it.
                String typeNo = questionObj.optString("questionTypes");
                if (TextUtils.equals("13", typeNo) || TextUtils.equals("36", typeNo)
                        || TextUtils.equals("44", typeNo)) {
                    parseReadingType(questionObj);
                } else {
                    parseQuestionType(questionObj);
                }

            }

        }
    }

    private void parseQuestionType(JSONObject questionObj) {
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo topDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
        topDetailInfo.questionType = -1;
        topDetailInfo.title = questionObj.optString("typeTitle");
        // 题型行的标题, 作答详情的适配器读 typeName
        topDetailInfo.typeName = topDetailInfo.title;
        topDetailInfo.isReading = false;
        // The header is added before its rows, so it sits at the start of its group, and the
        // counts written later land on this same object. An empty or missing subQuestionList
        // leaves a header with no rows and default counts.
        details.add(topDetailInfo);

        JSONArray array = questionObj.optJSONArray("subQuestionList");
        if (array != null && array.length() > 0) {
            int rightCount = 0;
            for (int j = 0; j < array.length(); j++) {
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo countInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(array.optJSONObject(j));
                if (countInfo.isRight) {
                    rightCount += 1;
                }
                // For type 4 the shown score is the full totalScore, whatever score the row was
                // built with.
                if (countInfo.questionType == 4) {
                    countInfo.score = countInfo.totalScore;
                }
                // rightAnswer is read straight from the raw object, replacing the value the
                // constructor set, before fillViewFields runs.
                countInfo.rightAnswer = array.optJSONObject(j).optString("rightAnswer");
                countInfo.fillViewFields();
                details.add(countInfo);
            }
            // Example: 5 sub-questions of which 3 have isRight set give totalCount 5 and
            // rightCount 3.
            topDetailInfo.totalCount = array.length();
            topDetailInfo.rightCount = rightCount;
        }
    }

    private void parseReadingType(JSONObject mutilQuestionObj) {
        JSONObject readingObj = mutilQuestionObj.optJSONObject("stemInfo");
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo topDetailInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
        topDetailInfo.readingTitle = readingObj.optString("readingTitle");
        topDetailInfo.stemQuestion = readingObj.optString("question");
        // The header carries the passage title and stem, and question is blanked so the header has
        // no question text of its own. Rows in this path skip the type-4 score rule, the
        // rightAnswer override and fillViewFields.
        topDetailInfo.question = "";
        topDetailInfo.questionType = -1;
        topDetailInfo.title = mutilQuestionObj.optString("typeTitle");
        topDetailInfo.readingTag = readingObj.optInt("readingTag");
        topDetailInfo.isReading = true;
        details.add(topDetailInfo);
        JSONArray array = mutilQuestionObj.optJSONArray("subQuestionList");
        if (array != null && array.length() > 0) {
            int rightCount = 0;
            for (int j = 0; j < array.length(); j++) {
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo countInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo(array.optJSONObject(j));
                if (countInfo.isRight) {
                    rightCount += 1;
                }
                details.add(countInfo);
            }
            topDetailInfo.totalCount = array.length();
            topDetailInfo.rightCount = rightCount;
        }
    }
}
