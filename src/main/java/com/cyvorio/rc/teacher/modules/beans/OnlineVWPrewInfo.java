/*
 * Parses a stage-grouped homework response into one flat list for display plus a parallel list
 * that holds only the real homework entries. parse checks availability and the "data" object, then
 * hands off to parseContent. parseContent builds homeWorkList in a fixed order: a header row with
 * itemType 4, then for each stage that has entries a stage row with itemType 3, followed by that
 * stage's homework rows. Every homework row gets the same two question-count objects, which are
 * built once per parse, and its raw JSON is appended to questionJsonArray.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineVWPrewInfo extends BaseObject implements Serializable {
    public long startTime;


    public String textbookName;
    public int homeworkCount;
    public PublicQuestionNum publicQuestionNum;
    public PersonalQuestionNum personalQuestionNum;
    /**
     * Holds only the homework rows built from JSON, in source order, with no header or stage rows.
     */
    public ArrayList<HomeWork> questionHomeWorks;
    /**
     * Display list: one header row, then each non-empty stage row followed by its homework rows.
     */
    public List<HomeWork> homeWorkList;
    /**
     * Publish date of the first entry of the first stage; it stays 0 unless that exact entry
     * exists and is a JSON object.
     */
    public long firstPublishDate;
    /**
     * Transient, so it is left out of Java serialization; it is created once per instance and
     * parseContent only appends to it, so a second parse adds to the entries already there.
     */
    public transient JSONArray questionJsonArray = new JSONArray();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // When the response is not available or "data" is absent or not an object, nothing below
        // runs and the lists keep their earlier values, which are null on a fresh instance.
        if (isAvailable()) {
            if (json.has("data")) {
                JSONObject jsonData = json.optJSONObject("data");
                if (jsonData == null) {
                    return;
                }
                parseContent(jsonData);
            }
        }
    }

    protected void parseContent(JSONObject jsonData) {
        textbookName = jsonData.optString("jiaoCaiName");
        homeworkCount = jsonData.optInt("homeworkNum");
        // Both count objects are created even when their keys are missing, leaving zero counts;
        // the same two instances are later attached to every homework row.
        publicQuestionNum = new PublicQuestionNum(jsonData.optJSONObject("publicQuestionNum"));
        personalQuestionNum = new PersonalQuestionNum(jsonData.optJSONObject("personalQuestionNum"));
        homeWorkList = new ArrayList<HomeWork>();
        questionHomeWorks = new ArrayList<HomeWork>();
        JSONArray homeworkList = jsonData.optJSONArray("homeworkList");

        // The header row is added before the loop, so homeWorkList holds at least this one element
        // even when "homeworkList" is missing.
        HomeWork headView = new HomeWork();
        headView.itemType = 4;
        homeWorkList.add(headView);
        for (int i = 0; homeworkList != null && i < homeworkList.length(); i++) {
            JSONObject stageJson = homeworkList.optJSONObject(i);
            if (stageJson == null) {
                continue;
            }
            HomeWork stageHomeWork = new HomeWork();
            stageHomeWork.stageName = stageJson.optString("stageName");
            stageHomeWork.itemType = 3;
            // stageIndex comes from the raw array position, so skipped stages leave gaps: with
            // stages at positions 0 and 2 and an empty one at 1, the rows get indices 1 and 3.
            stageHomeWork.stageIndex = i + 1;
            JSONArray homeWorks = stageJson.optJSONArray("list");
            // The stage row is added only after its list is known to be non-empty, so an empty or
            // missing "list" leaves no stage row in the display list.
            if (homeWorks == null || homeWorks.length() <= 0) {
                continue;
            }
            homeWorkList.add(stageHomeWork);
            for (int j = 0; j < homeWorks.length(); j++) {
                JSONObject homeworkJson = homeWorks.optJSONObject(j);
                if (homeworkJson == null) {
                    continue;
                }
                // Every non-null homework object is recorded here before it is parsed, so this
                // array matches questionHomeWorks entry for entry.
                questionJsonArray.put(homeworkJson);
                HomeWork homeWork = new HomeWork(homeworkJson);
                // Only position [0][0] counts: if the first stage is empty, or its first entry is
                // not an object, firstPublishDate keeps its earlier value.
                if (i == 0 && j == 0) {
                    firstPublishDate = homeWork.publishDate;
                }
                homeWorkList.add(homeWork);
                // These are shared references, not copies, so changing a count through one
                // homework changes it for all of them.
                homeWork.publicQuestionNum = publicQuestionNum;
                homeWork.personalQuestionNum = personalQuestionNum;
                questionHomeWorks.add(homeWork);
            }

        }
    }

    /**
     * Serves as header, stage and homework rows alike: the no-argument constructor is used for
     * header and stage rows, and the JSON constructor leaves itemType at 0 for homework rows.
     */
    public static class HomeWork implements Serializable {
        public String knowledgePoint;
        public int date;
        public String publicInfo;
        public String privateInfo;

        public String sectionName;
        public String questionType;
        public long publishDate;
        public PublicQuestionNum publicQuestionNum;
        public PersonalQuestionNum personalQuestionNum;
        public String stageName;
        public int itemType;
        public int stageIndex;
        public int interestingQuestionId;
        public ArrayList<Question> jcQuestions;
        public String jcQuestionJson;
        public ArrayList<Question> ksQuestions;
        public String ksQuestionJson;
        public ArrayList<Question> questions;
        public String questionJson;

        public HomeWork(JSONObject jsonObject) {
            sectionName = jsonObject.optString("sectionName");
            questionType = jsonObject.optString("questionType");
            publishDate = jsonObject.optLong("publishDate");
            interestingQuestionId = jsonObject.optInt("interestingQuestionId");
            knowledgePoint = jsonObject.optString("knowledgePoint");
            date = jsonObject.optInt("date");
            publicInfo = jsonObject.optString("publicInfo");
            privateInfo = jsonObject.optString("privateInfo");

            // Each of the three question lists follows the same pattern: a missing array is
            // replaced by an empty one, so the stored JSON string is "[]" and the list is empty;
            // non-object entries are skipped in the parsed list but stay in the string.
            ksQuestions = new ArrayList<Question>();
            JSONArray ksQuestionJArray = jsonObject.optJSONArray("ksQuestionList");
            if (ksQuestionJArray == null) {
                ksQuestionJArray = new JSONArray();
            }
            ksQuestionJson = ksQuestionJArray.toString();
            for (int i = 0; i < ksQuestionJArray.length(); i++) {
                JSONObject ksQuestionJ = ksQuestionJArray.optJSONObject(i);
                if (ksQuestionJ == null) {
                    continue;
                }
                Question question = new Question(ksQuestionJ);
                ksQuestions.add(question);
            }

            jcQuestions = new ArrayList<Question>();
            JSONArray jcQuestionJArray = jsonObject.optJSONArray("jcQuestionList");
            if (jcQuestionJArray == null) {
                jcQuestionJArray = new JSONArray();
            }
            jcQuestionJson = jcQuestionJArray.toString();
            for (int i = 0; i < jcQuestionJArray.length(); i++) {
                JSONObject jcQuestionJ = jcQuestionJArray.optJSONObject(i);
                if (jcQuestionJ == null) {
                    continue;
                }
                Question question = new Question(jcQuestionJ);
                jcQuestions.add(question);
            }

            questions = new ArrayList<Question>();
            JSONArray questionJArray = jsonObject.optJSONArray("questionList");
            if (questionJArray == null) {
                questionJArray = new JSONArray();
            }
            questionJson = questionJArray.toString();
            for (int i = 0; i < questionJArray.length(); i++) {
                JSONObject questionJ = questionJArray.optJSONObject(i);
                if (questionJ == null) {
                    continue;
                }
                Question question = new Question(questionJ);
                questions.add(question);
            }
        }

        public HomeWork() {
        }
    }

    /**
     * Pairs a course section id with its question ids, which are kept as one string exactly as the
     * response sends them.
     */
    public static class Question implements Serializable {
        public int courseSectionId;
        public String questionIds;

        public Question(JSONObject jsonObject) {
            courseSectionId = jsonObject.optInt("courseSectionId");
            questionIds = jsonObject.optString("questionIds");
        }
    }

    public static class PersonalQuestionNum implements Serializable {
        public int personalNum;

        /**
         * A null object leaves personalNum at 0, so callers always get an instance.
         */
        public PersonalQuestionNum(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            personalNum = jsonObject.optInt("personalNum");
        }
    }

    public static class PublicQuestionNum implements Serializable {
        public int ksNum;
        public int jcNum;
        public int interestingNum;

        /**
         * A null object leaves all three counts at 0.
         */
        public PublicQuestionNum(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            ksNum = jsonObject.optInt("ksNum");
            jcNum = jsonObject.optInt("jcNum");
            interestingNum = jsonObject.optInt("interestingNum");
        }
    }
}
