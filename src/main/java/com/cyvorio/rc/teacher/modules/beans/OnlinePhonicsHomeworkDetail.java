/*
 * Parses a phonics homework detail: the "type" array of the "data" object goes into the inherited
 * types list and its "questionList" array into Question objects. parse does not call super.parse
 * and returns early on a null response or a missing "data" object; both lists are appended to.
 * Question maps one server question, including its pack fields, video data, answer text and option
 * list, onto the fields inherited from OnlineBaseQuestions plus its own.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePhonicsHomeworkDetail extends OnlineHomeworkDetail implements Serializable {
    public ArrayList<OnlineHomeworkDetail.Type> typeList = new ArrayList<>();


    public List<Question> questionList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray array = data.optJSONArray("type");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries go into types, the inherited list, not typeList; every array
                    // position is handed to Type, including non-object ones.
                    types.add(new Type(array.optJSONObject(i)));
                }
            }

            JSONArray questionArray = data.optJSONArray("questionList");
            // size is 0 when the array is missing, so nothing is added; otherwise every position,
            // object or not, yields a Question.
            int size = questionArray != null ? questionArray.length() : 0;
            if (questionArray != null && size > 0) {
                for (int i = 0; i < size; i++) {
                    questionList.add(new Question(questionArray.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * Several fields take a JSON key of a different name: questionType fills type, displayType
     * fills difficulty, rate fills selectedIndex, rightAnswer fills questionContent and
     * shortQuestion fills questionTip.
     */
    public static class Question extends OnlineBaseQuestions {
        public String sceneId;
        public boolean useQuestionNo;
        public int rightRate;
        public String examScore;
        public boolean showCourseSection;
        public String courseSectionName;
        public OnlineReadingHomeworkInfo homeworkInfo;
        public boolean isReadingContent;
        public String groupName;
        public int groupQuestionCount;
        public VideoInfo videoInfo;
        public String videoId;

        public int state;
        public String remark;
        public String tip;
        public OnlineReadingHomeworkInfo readingInfo;
        public String extraInfo;
        public ProblemSolvingBeans problemSolving;
        /**
         * difficulty4 starts at -1 and neither constructor reads it; answered and selected start
         * false and are likewise only set by callers.
         */
        public int difficulty4 = -1;
        public boolean answered = false;
        public boolean selected = false;
        public String rateColor;
        public String questionScore;
        public int questionNo;

        public int tag;
        public float packAvgRightRate;
        public int questionPackType;
        public PackBody packBody;
        public String packName;
        public String questionPackId;
        public int packQuestionNum;

        /**
         * Leaves every field at its default, including difficulty4 at -1 and empty-but-null option
         * and answer data.
         */
        public Question() {
        }

        public Question(JSONObject object) {
            if (object == null) {
                return;
            }

            this.questionId = object.optString("questionId");
            this.question = object.optString("question");
            this.type = object.optInt("questionType");
            this.difficulty = object.optInt("displayType");
            this.selectedIndex = object.optInt("rate");
            this.rateColor = object.optString("rateColor");
            this.questionScore = object.optString("questionScore");
            this.questionNo = object.optInt("questionNo");
            this.tag = object.optInt("tag");
            // optDouble returns NaN for a missing or non-numeric key, so packAvgRightRate is NaN,
            // not 0, in that case.
            this.packAvgRightRate = (float) object.optDouble("packAvgRightRate");
            this.questionPackType = object.optInt("questionPackType");
            // packBody stays null unless the key holds a JSON object.
            if (object.optJSONObject("packBody") != null) {
                this.packBody = new PackBody(object.optJSONObject("packBody"));
            }
            this.packName = object.optString("packName");
            this.questionPackId = object.optString("questionPackId");
            this.packQuestionNum = object.optInt("packQuestionNum");


            questionContent = object.optString("rightAnswer");
            questionTip = object.optString("shortQuestion");
            useQuestionNo = object.optBoolean("useQuestionNo");
            rightRate = object.optInt("rightRate");
            examScore = object.optString("examScore");
            showCourseSection = object.optBoolean("showCourseSection");
            courseSectionName = object.optString("courseSectionName");
            isReadingContent = object.optBoolean("isReadingContent");
            groupName = object.optString("groupName");
            groupQuestionCount = object.optInt("groupQuestionCount");
            // VideoInfo.parse receives the whole question object plus the key name, so the lookup
            // of "videoInfo" happens there.
            videoInfo = VideoInfo.parse(object, "videoInfo");
            videoId = object.optString("videoId");
            extraInfo = object.optString("extraInfo");

            // Must come after questionContent is assigned, since the correct answers are derived
            // from the rightAnswer text.
            correctAnswers = parseAnswers(questionContent);

            // choiceItems is always a new list, left empty when "questionItem" is missing or not
            // an array.
            choiceItems = new ArrayList<ChoiceItem>();
            JSONArray optionsJSONArray = object.optJSONArray("questionItem");
            if (optionsJSONArray != null) {
                for (int j = 0; j < optionsJSONArray.length(); j++) {
                    try {
                        // A non-object entry makes optJSONObject return null and the chained call
                        // throw; the catch prints the trace and skips only that entry, so later
                        // options still load.
                        ChoiceItem item = new ChoiceItem();
                        item.label = optionsJSONArray.optJSONObject(j).optString("itemCode");
                        item.content = optionsJSONArray.optJSONObject(j).optString("questionItem");
                        choiceItems.add(item);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

}
