/*
 * Groups questions from the data array into sections keyed by baseSectionId, keeping the order in
 * which keys first appear, and sums the server-reported question counts. Each array entry becomes
 * a list of MultiQuestionInfo objects tagged with that entry's section ids and name, and entries
 * sharing a baseSectionId are merged into one section.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewSectionInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCalculationPreview extends BaseObject {
    public int totalQuestionNum; //题目总数
    public LinkedHashMap<String, MathPreviewSectionInfo> sections; //each section has questions
    public OnlineCalculationPreview() {
        totalQuestionNum = 0;
        sections = new LinkedHashMap<>();
    }
    /**
     * Fields are added to, not reset, so parsing a second response on the same object adds its
     * questions and counts to the first.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                String courseSectionId = obj.optString("courseSectionId");
                String baseSectionId = obj.optString("baseSectionId");
                String sectionName = obj.optString("sectionName");
                int questionNum = obj.optInt("questionNum");
                // Taken from questionNum even for entries without a questionList, so it can differ
                // from the number of questions actually stored.
                totalQuestionNum += questionNum;
                JSONArray questionArray = obj.optJSONArray("questionList");
                if (questionArray != null) {
                    ArrayList<MultiQuestionInfo> questions = new ArrayList<>();
                    for (int j = 0; j < questionArray.length(); j++) {
                        MultiQuestionInfo questionInfo = new MultiQuestionInfo(questionArray.optJSONObject(j));
                        questionInfo.courseSectionId = courseSectionId;
                        questionInfo.baseSectionId = baseSectionId;
                        questionInfo.sectionName = sectionName;
                        // This is the size of this entry's list only; when another entry merges
                        // into the same section, the section count grows but earlier questions
                        // keep their own count.
                        questionInfo.questionCount = questionArray.length();

                        questions.add(questionInfo);
                    }
                    // Example: entries A with three questions and B with two, both under
                    // baseSectionId 7, give one section with questionCount 5 and five questions,
                    // the first three marked 3 and the last two marked 2; the section keeps A's
                    // courseSectionId and sectionName.
                    if (sections.containsKey(baseSectionId)) {
                        MathPreviewSectionInfo section = sections.get(baseSectionId);
                        section.questions.addAll(questions);
                        section.questionCount = section.questionCount + questions.size();
                    } else {
                        MathPreviewSectionInfo info = new MathPreviewSectionInfo();
                        info.courseSectionId = courseSectionId;
                        info.baseSectionId = baseSectionId;
                        info.sectionName = sectionName;
                        info.questionCount = questions.size();
                        info.questions.addAll(questions);
                        sections.put(baseSectionId,info);
                    }
                }
            }
        }
    }
}
