/*
 * Reads a course section and its question list from the "data" object. Each question is stamped
 * with the section's id and name and with the question count, so each item carries its section
 * context on its own.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMathGenericCommInfo extends BaseObject {
    public String courseSectionId;
    public String sectionName;
    public int questionNum;
    public int maxQuestionCount;
    /**
     * Created once and only appended to by parse, so parsing twice into the same object
     * accumulates questions.
     */
    public ArrayList<MultiQuestionInfo> questionList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A response without "data" leaves the bean empty.
        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }
        courseSectionId = object.optString("courseSectionId");
        sectionName = object.optString("sectionName");
        questionNum = object.optInt("questionNum");
        maxQuestionCount = object.optInt("maxQuestionCount");
        JSONArray questions = object.optJSONArray("questionList");
        if (questions != null) {
            for (int i = 0; i < questions.length(); i++) {
                MultiQuestionInfo question = new MultiQuestionInfo(questions.optJSONObject(i));
                // The same section id goes into both courseSectionId and sectionId.
                question.courseSectionId = courseSectionId;
                question.sectionId = courseSectionId;
                question.sectionName = sectionName;
                // Uses the array length, which also counts any non-object elements, not the
                // server's questionNum.
                question.totalQuestionCount = questions.length();
                questionList.add(question);
            }
        }
    }
}
