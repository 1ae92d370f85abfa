/*
 * Turns a holiday-homework detail response into row lists for display. parse checks availability,
 * unwraps "data" and hands it to parseHomeworks. That method emits a header row, one row per stage
 * that has homework, and one row per homework, each tagged with itemType. Homework rows are built
 * by HomeWork(JSONObject), which in turn builds Question and Section children and derives point
 * counts. The same HomeWork objects are shared across homeworkList, questionHomeworkList and
 * realHomeworkList, so a change to one row's state is seen through all three.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHolidayHomeworkDetailInfo extends BaseObject implements Serializable {
    /**
     * Created once with the object and only appended to in parseHomeworks, never reset there.
     */
    public ArrayList<HomeWork> realHomeworkList = new ArrayList<>();
    public ArrayList<String> rebuildHomeworkList = new ArrayList<>();
    public int holidayNum;


    public int homeworkNum;
    public long firstPublishDate;

    public ArrayList<HomeWork> homeworkList;

    public ArrayList<HomeWork> questionHomeworkList;

    public JSONArray rawHomeworkArray = new JSONArray();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Nothing is read unless the base class reports the response as available; homeworkList
        // and questionHomeworkList then stay null.
        if (!isAvailable()) {
            return;
        }
        // Without a "data" key, or when its value is not an object, the method returns with
        // homeworkNum 0 and the lists untouched.
        if (jsonObject.has("data")) {
            jsonObject = jsonObject.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
            parseHomeworks(jsonObject);
        }
    }

    protected void parseHomeworks(JSONObject data) {
        homeworkNum = data.optInt("homeworkNum");
        homeworkList = new ArrayList<>();
        questionHomeworkList = new ArrayList<>();
        JSONArray array = data.optJSONArray("homeworkList");
        // Holds the array as received, which is null when "homeworkList" is absent or not an
        // array.
        rawHomeworkArray = array;
        // A header row of itemType 1 always goes first, even when there are no stages, so
        // homeworkList has at least one element after this method.
        HomeWork tItem = new HomeWork();
        tItem.itemType = 1;
        homeworkList.add(tItem);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject j = array.optJSONObject(i);
            if (j != null) {
                HomeWork item = new HomeWork();
                item.stageName = j.optString("stageName");
                item.stageDesc = j.optString("stageDesc");
                item.itemType = 2;
                // Numbered from the raw array position, so skipped entries still use up a number:
                // stages at positions 0 and 2 get 1 and 3.
                item.stageIndex = i + 1;
                JSONArray array2 = j.optJSONArray("questionTypes");
                StringBuilder questionTypes = new StringBuilder();
                if (array2 != null) {
                    // Joins the type names with "、" between them and none after the last, so
                    // ["A","B","C"] gives "A、B、C". An absent array gives "".
                    for (int k = 0; k < array2.length(); k++) {
                        questionTypes.append(array2.optString(k));
                        if (k != array2.length() - 1) {
                            questionTypes.append("、");
                        }
                    }
                }
                item.questionTypes = questionTypes.toString();
                JSONArray aa = j.optJSONArray("list");
                // A stage with no homework gets no row, though its index was already used. For
                // example, stages [s1 with 2 items, s2 with an empty list] give homeworkList
                // [header, s1, hw, hw].
                if (aa == null || aa.length() <= 0) {
                    continue;
                }
                homeworkList.add(item);
                for (int k = 0; k < aa.length(); k++) {
                    JSONObject object = aa.optJSONObject(k);
                    if (object != null) {
                        HomeWork hw = new HomeWork(object);
                        // Only the first item of the first array entry sets firstPublishDate. If
                        // that stage is empty or that item is not an object, the field keeps its
                        // previous value.
                        if (i == 0 && k == 0) {
                            firstPublishDate = hw.publishDate;
                        }
                        homeworkList.add(hw);
                        questionHomeworkList.add(hw);
                        realHomeworkList.add(hw);
                    }
                }
            }
        }
    }

    /**
     * One row type is reused for header (1), stage (2) and homework (3 or 4) rows. Header and
     * stage rows come from the no-arg constructor and fill only a few fields.
     */
    public static class HomeWork implements Serializable {
        public long publishDate;
        public String sectionName;
        public int personalNum;
        public String videoCover;
        public boolean hasVideo;
        public String questionListJson;

        /**
         * These are view state flags, not read from JSON; every row starts collapsed, unchecked
         * and out of edit mode.
         */
        public boolean expanded = false;
        public boolean checked = false;
        public boolean editMode = false;

        public int itemType;

        public ArrayList<Question> ksQuestions = new ArrayList<>();
        public ArrayList<Question> jcQuestions = new ArrayList<>();
        public ArrayList<Question> fbQuestions = new ArrayList<>();
        public ArrayList<Question> spQuestions = new ArrayList<>();


        public String pubTime;
        public String courseSectionId;
        public String name;
        public String questionPackId;
        public String gradeId;
        public String dayId;
        public String englishPackageId;
        public String chinesePackageId;
        public String questionId;
        public String questionList;
        public String periodName;
        public String relateType;
        public String body;
        public String level;

        /**
         * 阶段
         */
        public String stageName;
        public String stageDesc;
        public String questionTypes;
        public int stageIndex;

        public String ksQuestionListJson;
        public int ksPointCount;

        public String jcQuestionListJson;
        public int jcPointCount;

        public String fbQuestionListJson;
        public int fbPointCount;

        public String spQuestionListJson;
        public int spPointCount;
        public int spQuestionCount;
        public int questionCount;
        public String homeworkType;

        // 暑假推荐中的课内作业
        public String homeworkId;
        public String englishHomeworkId;
        public String sectionNames;
        public String englishSectionName;
        public boolean isVideo;
        public ArrayList<Section> sections = new ArrayList<>();

        public HomeWork() {

        }


        public HomeWork(JSONObject j) {
            publishDate = j.optLong("publishDate");
            sectionName = j.optString("sectionName");
            personalNum = j.optInt("personalNum");
            videoCover = j.optString("videoCover");
            hasVideo = j.optInt("hasVideo") == 1;
            // Keeps the raw "questionList" text; the same value is also stored in questionList
            // below.
            questionListJson = j.optString("questionList").toString();

            // Homework rows are 3 when "hasVideo" is 1 and 4 otherwise.
            itemType = hasVideo ? 3 : 4;

            pubTime = j.optString("pubtime");
            courseSectionId = j.optString("courseSectionId");
            name = j.optString("name");
            questionPackId = j.optString("questionPackId");
            gradeId = j.optString("gradeId");
            dayId = j.optString("dayId");
            englishPackageId = j.optString("englishPackageId");
            chinesePackageId = j.optString("chinesePackageId");
            questionId = j.optString("questionId");
            questionList = j.optString("questionList");
            periodName = j.optString("periodName");
            relateType = j.optString("relateType");
            body = j.optString("body");
            level = j.optString("level");
            // The four question lists ks, jc, fb and sp are parsed the same way: the array's JSON
            // text is kept, each object entry becomes a Question, and its comma-separated
            // questionIds are counted into that list's point count.
            JSONArray ksQuestionList = j.optJSONArray("ksQuestionList");
            if (ksQuestionList != null) {
                ksQuestionListJson = ksQuestionList.toString();
                for (int i = 0; i < ksQuestionList.length(); i++) {
                    JSONObject jsonObject = ksQuestionList.optJSONObject(i);
                    if (jsonObject != null) {
                        Question question = new Question(jsonObject);
                        ksQuestions.add(question);
                        // Counts ids by splitting on commas, so "11,12,13" adds 3. An empty
                        // questionIds still adds 1, because split returns one empty element.
                        ksPointCount += (question.questionIds.split(",").length);
                    }
                }
            }
            JSONArray jcQuestionList = j.optJSONArray("jcQuestionList");
            if (jcQuestionList != null) {
                jcQuestionListJson = jcQuestionList.toString();
                for (int i = 0; i < jcQuestionList.length(); i++) {
                    JSONObject jsonObject = jcQuestionList.optJSONObject(i);
                    if (jsonObject != null) {
                        Question question = new Question(jsonObject);
                        jcQuestions.add(question);
                        jcPointCount += (question.questionIds.split(",").length);
                    }
                }
            }
            JSONArray fbQuestionList = j.optJSONArray("fbQuestionList");
            if (fbQuestionList != null) {
                fbQuestionListJson = fbQuestionList.toString();
                for (int i = 0; i < fbQuestionList.length(); i++) {
                    JSONObject jsonObject = fbQuestionList.optJSONObject(i);
                    if (jsonObject != null) {
                        Question question = new Question(jsonObject);
                        fbQuestions.add(question);
                        fbPointCount += (question.questionIds.split(",").length);
                    }
                }
            }
            JSONArray spQuestionList = j.optJSONArray("spQuestionList");
            if (spQuestionList != null) {
                spQuestionListJson = spQuestionList.toString();
                // Only the sp list records its raw length, which includes non-object entries that
                // are skipped below.
                spQuestionCount = spQuestionList.length();
                for (int i = 0; i < spQuestionList.length(); i++) {
                    JSONObject jsonObject = spQuestionList.optJSONObject(i);
                    if (jsonObject != null) {
                        Question question = new Question(jsonObject);
                        spQuestions.add(question);
                        spPointCount += (question.questionIds.split(",").length);
                    }
                }
            }
            // The server's "questionCount" is used when present; otherwise the four point counts
            // are summed. For example, ks ids "1,2" and "3" with no other lists and no key give 3.
            questionCount = j.optInt("questionCount", ksPointCount + jcPointCount + fbPointCount + spPointCount);
            homeworkType = j.optString("homeworkType");
            homeworkId = j.optString("homeworkId");
            englishHomeworkId = j.optString("englishHomeworkId");
            sectionNames = j.optString("sectionNames");
            englishSectionName = j.optString("englishSectionName");
            isVideo = j.optBoolean("isVideo");
            JSONArray sectionArray = j.optJSONArray("sections");
            if (sectionArray != null) {
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject jsonObject = sectionArray.optJSONObject(i);
                    if (jsonObject != null) {
                        sections.add(new Section(jsonObject));
                    }
                }
            }
        }
    }

    public static class Section implements Serializable {
        public String coverUrl;
        public String sectionName;
        public int questionCount;

        public Section(JSONObject j) {
            coverUrl = j.optString("coverUrl");
            sectionName = j.optString("sectionName");
            questionCount = j.optInt("questionCount");
        }
    }

    /**
     * One entry of a question list. questionCount is read as sent and is separate from the id
     * count derived in HomeWork.
     */
    public static class Question implements Serializable {

        public int sectionId;
        public String questionIds;
        public String packId;
        public String packName;
        public String videoCover;

        public int questionCount;

        public Question(JSONObject j) {
            // The id comes from "courseSectionId", not "sectionId".
            sectionId = j.optInt("courseSectionId");
            questionIds = j.optString("questionIds");
            packId = j.optString("packId");
            packName = j.optString("packName");
            videoCover = j.optString("videoCover");
            questionCount = j.optInt("questionCount");
        }
    }
}
