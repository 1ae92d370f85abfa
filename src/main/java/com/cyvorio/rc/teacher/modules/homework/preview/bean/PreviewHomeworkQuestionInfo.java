/*
 * Parses preview questions grouped by course section: the "data" array holds sections, each with a
 * name, an id and a questionList, and each question may carry subQuestions. Parsing runs from the
 * top down. The outer parse makes a PreviewSectionInfo for each element and calls parseSection,
 * which makes a PreviewQuestionInfo for each entry and calls its parse. Both nested types are
 * inner classes, so they are created through an instance of the outer object.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewHomeworkQuestionInfo extends BaseObject implements Serializable {

    public List<PreviewSectionInfo> sections = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("data");
        // One section per element, kept in response order.
        for(int i = 0; i < array.length(); i++) {
            JSONObject sectionJson = array.optJSONObject(i);
            PreviewSectionInfo section = new PreviewSectionInfo();
            section.parseSection(sectionJson);
            sections.add(section);
        }
    }

    /**
     * Not a BaseObject; it is filled by the package-private parseSection rather than by parse.
     */
    public class PreviewSectionInfo implements Serializable {
        public String sectionName;
        public String courseSectionId;
        public List<PreviewQuestionInfo> questions = new ArrayList<PreviewQuestionInfo>();

        void parseSection(JSONObject json) {
            sectionName = json.optString("sectionName");
            courseSectionId = json.optString("courseSectionId");
            JSONArray array = json.optJSONArray("questionList");
            // Questions are appended in questionList order.
            for(int j = 0; j < array.length(); j++) {
                PreviewQuestionInfo question = new PreviewQuestionInfo();
                question.parse(array.optJSONObject(j));
                questions.add(question);
            }
        }
    }

    public class PreviewQuestionInfo extends OnlineBaseQuestions {
        public List<MultiQuestionInfo> subQuestions = new ArrayList<>();
        public String readingTitle;
        public String readingWordCount;
        public int readingTime;
        public boolean readingFlag;
        public String shortQuestion;
        public String addTime;
        public int questionNo;
        public int parentId;
        public int status;
        public int rightTimes;
        public float rightRate;
        public int intRightRate;
        public String subject;
        /**
         * parse does not read extraData; like readingFlag and selected, it keeps its default after
         * parsing.
         */
        public String extraData;
        public String pageJson;
        public boolean selected;

        @Override
        public void parse(JSONObject json) {
            // super.parse is not called; the question text is copied into question, content and
            // questionContent.
            question = json.optString("question");
            content = questionContent = question;
            questionId = json.optString("questionId");
            questionType = json.optInt("questionType");
            shortQuestion = json.optString("shortQuestion");
            readingWordCount = json.optString("readingWordCount");
            readingTime = json.optInt("readingTime");
            readingTitle = json.optString("readingTitle");

            addTime = json.optString("addTime");
            questionNo = json.optInt("questionNo");
            parentId = json.optInt("parentId");
            status = json.optInt("status");
            rightTimes = json.optInt("rightTimes");
            // rightRate is read twice, as a float and as a truncated int; 87.5 gives 87.5 and 87,
            // and a missing value gives NaN and 0.
            rightRate = (float) json.optDouble("rightRate");
            intRightRate = json.optInt("rightRate");
            subject = json.optString("subject");
            pageJson = json.optString("pageJson");
            // A missing or non-array subQuestions leaves the list empty.
            if (json.has("subQuestions")) {
                JSONArray subQuestionArray = json.optJSONArray("subQuestions");
                if (subQuestionArray != null) {
                    for (int i = 0; i < subQuestionArray.length(); i++) {
                        // Each sub-question is built from its own JSON and marked with
                        // subQuestionFlag "1".
                        MultiQuestionInfo info = new MultiQuestionInfo(subQuestionArray.optJSONObject(i));
                        info.subQuestionFlag = "1";
                        subQuestions.add(info);
                    }
                }
            }
        }
    }
}
