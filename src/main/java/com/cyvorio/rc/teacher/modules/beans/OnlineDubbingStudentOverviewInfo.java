/*
 * Parses a student's dubbing homework overview response. Under "data", the "homeworkInfo" object
 * fills the flat fields and a ShareInfo, and the "list" array becomes QuestionItem entries, each
 * holding SubQuestionItem entries from its "stepQuestionList". The nested classes are built by
 * their JSONObject constructors, and a null object leaves every field unset. parse calls
 * BaseObject.parse first and changes fields only when "data" is an object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDubbingStudentOverviewInfo extends BaseObject {

    public String homeworkId;
    public String username;
    public String headPhoto;
    public String rightRate;
    public String spendTime;
    public String videoName;
    public String videoUrl;
    public String videoCoverImg;
    public String voiceUrl;
    public String voiceDuration;
    public String teacherName;
    public List<QuestionItem> questionList;
    public ShareInfo shareInfo;
    public String studentId;
    public String sticky;
    public String stickStudentId;
    public String stickStudentName;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // questionList is replaced with a new list on each parse that has "data", so its
            // entries never mix with those from an earlier call. Without "data", every field keeps
            // its old value.
            questionList = new ArrayList<QuestionItem>();
            JSONObject homeworkInfo = data.optJSONObject("homeworkInfo");
            // An absent homeworkInfo is swapped for an empty object so the optString calls below
            // still run, giving optString's default for each field instead of failing.
            if (homeworkInfo == null) {
                homeworkInfo = new JSONObject();
            }
            homeworkId = homeworkInfo.optString("homeworkId");
            username = homeworkInfo.optString("username");
            headPhoto = homeworkInfo.optString("headPhoto");
            rightRate = homeworkInfo.optString("rightRate");
            spendTime = homeworkInfo.optString("spendTime");
            spendTime = homeworkInfo.optString("spendTime");
            videoName = homeworkInfo.optString("videoName");
            videoUrl = homeworkInfo.optString("videoUrl");
            videoCoverImg = homeworkInfo.optString("videoCoverImg");
            voiceUrl = homeworkInfo.optString("voiceUrl");
            voiceDuration = homeworkInfo.optString("voiceDuration");
            teacherName = homeworkInfo.optString("teacherName");
            studentId = homeworkInfo.optString("studentId");
            sticky = homeworkInfo.optString("sticky");
            stickStudentId = homeworkInfo.optString("stickStudentId");
            // sticky is derived here and replaces the value read above. It is "1" only when
            // stickStudentId is non-empty and matches studentId: ids "s7" and "s7" give "1", while
            // "s7" against "s8", or an absent id, give "0".
            if(!TextUtils.isEmpty(stickStudentId) && TextUtils.equals(stickStudentId, studentId)){
                sticky = "1";//有粘贴
            }else{
                sticky = "0";//无粘贴
            }
            stickStudentName = homeworkInfo.optString("stickStudentName");
            JSONObject shareObject = homeworkInfo.optJSONObject("shareInfo");
            // shareInfo is created whenever "data" exists. A missing "shareInfo" object yields a
            // ShareInfo whose fields stay null.
            shareInfo = new ShareInfo(shareObject);

            JSONArray jsonArray = data.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object entry passes null to QuestionItem, which is still added with
                    // null fields, so the list size equals the array length.
                    QuestionItem item = new QuestionItem(jsonArray.optJSONObject(i));
                    questionList.add(item);
                }
            }

        }
    }

    /**
     * One question of the overview, with its step questions parsed into subQuestions. subQuestions
     * stays null when the source object is null, and is empty when "stepQuestionList" is absent or
     * not an array.
     */
    public static class QuestionItem implements Serializable {
        public String questionId;
        public String answer;
        public List<SubQuestionItem> subQuestions;

        public QuestionItem(JSONObject optJSONObject) {
            if (optJSONObject != null) {
                questionId = optJSONObject.optString("questionId");
                answer = optJSONObject.optString("answer");
                subQuestions = new ArrayList<SubQuestionItem>();
                if (optJSONObject.has("stepQuestionList")) {
                    JSONArray jsonArray = optJSONObject.optJSONArray("stepQuestionList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SubQuestionItem item = new SubQuestionItem(jsonArray.optJSONObject(i));
                            subQuestions.add(item);
                        }
                    }
                }
            }
        }
    }

    public static class SubQuestionItem implements Serializable {
        public String questionId;
        public String answer;
        public String colorNote;
        public String score;
        public String analysis;
        public String appraise;
        public String englishRead;

        public SubQuestionItem(JSONObject optJSONObject) {
            if (optJSONObject != null) {
                questionId = optJSONObject.optString("questionId");
                answer = optJSONObject.optString("answer");
                colorNote = optJSONObject.optString("colorNote");
                score = optJSONObject.optString("score");
                analysis = optJSONObject.optString("analysis");
                appraise = optJSONObject.optString("appraise");

                // "question" holds a JSON document stored as a string. It is parsed again only to
                // pull "english_read". A string that is not a JSON object is logged and leaves
                // englishRead null, while the fields read above stay set.
                String question = optJSONObject.optString("question");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(question);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    englishRead = jsonObject.optString("english_read");
                }
            }
        }
    }

    public static class ShareInfo implements Serializable {
        public String shareUrl;
        public String title;
        public String description;

        /**
         * Copies the share link, title and description. A null object leaves all three null.
         */
        public ShareInfo(JSONObject optJSONObject) {
            if (optJSONObject != null) {
                shareUrl = optJSONObject.optString("shareUrl");
                title = optJSONObject.optString("title");
                description = optJSONObject.optString("description");
            }
        }
    }
}
