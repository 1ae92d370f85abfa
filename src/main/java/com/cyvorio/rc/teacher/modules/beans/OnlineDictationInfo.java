/*
 * Parses an online dictation homework. parse reads the homework fields from "data", the playback
 * settings from the nested featureParams object, and one CourseInfo for each entry of
 * courseSectionList. A missing featureParams or courseSectionList is replaced by empty JSON, so
 * the settings default to 0 and courseList ends up empty rather than null. Each CourseInfo wraps
 * its questions in MultiQuestionInfo objects and pulls a content string from each one into a
 * parallel contents array.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDictationInfo extends BaseObject implements Serializable {
    public int publishTime;
    public int playCount;
    public int speed;

    public int homeworkId;
    public String homeworkName;
    public int questionType;
    public int homeworkType;
    public int questionCount;
    public int classId;
    public String className;
    /**
     * Read from pubTime in data, while publishTime above comes from featureParams; the two are
     * separate values.
     */
    public long pubTime;
    public long endTime;
    public int repeatTimes;
    public int gapTime;
    public List<CourseInfo> courseList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject payLoad = jsonObject.optJSONObject("data");
        if (payLoad == null)
            return;
        homeworkId = payLoad.optInt("homeworkId");
        homeworkName = payLoad.optString("homeworkName");
        homeworkType = payLoad.optInt("homeworkType");
        questionType = payLoad.optInt("questionType");
        // The JSON key is questionCnt, not questionCount.
        questionCount = payLoad.optInt("questionCnt");
        classId = payLoad.optInt("classId");
        className = payLoad.optString("className");
        pubTime = payLoad.optLong("pubTime");
        endTime = payLoad.optLong("endTime");

        JSONObject featureParams = payLoad.optJSONObject("featureParams");
        // Falling back to an empty object keeps the five settings at 0 instead of skipping the
        // reads.
        if (featureParams == null)
            featureParams = new JSONObject();
        repeatTimes = featureParams.optInt("repeatTimes");
        gapTime = featureParams.optInt("gapTime");
        publishTime = featureParams.optInt("publishTime");
        playCount = featureParams.optInt("playCount");
        speed = featureParams.optInt("speed");

        JSONArray array = payLoad.optJSONArray("courseSectionList");
        // An empty array leaves courseList empty rather than null.
        if (array == null)
            array = new JSONArray();
        courseList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CourseInfo course = new CourseInfo(array.optJSONObject(i));
            courseList.add(course);
        }
    }

    /**
     * Turns one course section into MultiQuestionInfo objects plus a parallel contents array; its
     * constructor reads the object without a null check.
     */
    public static class CourseInfo implements Serializable {
        public String courseName;
        public String[] tags;

        public int courseSectionId;
        public String sectionName;
        /**
         * Private with no accessor here, so outside code reaches the question text through
         * contents.
         */
        private List<MultiQuestionInfo> questionList;
        public String[] contents;

        public CourseInfo(JSONObject jsonObject) {
            courseSectionId = jsonObject.optInt("courseSectionId");
            sectionName = jsonObject.optString("sectionName");
            courseName = jsonObject.optString("courseName");
            JSONArray optJSONArray = jsonObject.optJSONArray("questionList");
            if (optJSONArray == null)
                optJSONArray = new JSONArray();
            questionList = new ArrayList<>();
            for (int i = 0; i < optJSONArray.length(); i++) {
                MultiQuestionInfo questionInfo = new MultiQuestionInfo(optJSONArray.optJSONObject(i));
                questionList.add(questionInfo);
            }

            // contents has one slot per question, in the same order. A question whose question
            // value does not parse as a JSON object leaves its slot null after the stack trace is
            // printed.
            contents = new String[questionList.size()];
            for (int i = 0; i < questionList.size(); i++) {
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(questionList.get(i).question);
                    contents[i] = jsonObject1.optString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
