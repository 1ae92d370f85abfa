/*
 * Parses an OCR preview response into a homework name, count bounds, a step and one
 * MultiQuestionInfo per element of questionList.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineOcrPreviewInfo extends BaseObject {
    public int questionNum;


    public String homeworkName;
    public int totalCount;
    public int minCount;
    public int maxCount;
    public int step;
    public List<MultiQuestionInfo> questions = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Returns when the response has no data key, leaving every field at its previous value.
        if (jsonObject == null || !jsonObject.has("data")) {
            return;
        }

        JSONObject data = jsonObject.optJSONObject("data");

        homeworkName = data.optString("homeworkName");
        totalCount = data.optInt("totalCount");
        minCount = data.optInt("minCount");
        maxCount = data.optInt("maxCount");
        step = data.optInt("step");
        questionNum = data.optInt("questionNum");

        // Scalar fields are set before this check, so a response with no questionList still fills
        // them and leaves questions empty.
        if (!data.has("questionList")) {
            return;
        }

        JSONArray questionList = data.optJSONArray("questionList");
        if (questionList == null || questionList.length() <= 0) {
            return;
        }

        // Length is read once; each element, object or not, is handed to MultiQuestionInfo and
        // appended.
        int questionCount = questionList.length();
        for (int index = 0; index < questionCount; index++) {
            JSONObject questionObject = questionList.optJSONObject(index);
            MultiQuestionInfo questionInfo = new MultiQuestionInfo(questionObject);
            questions.add(questionInfo);
        }
    }

}
