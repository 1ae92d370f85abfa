/*
 * Turns a role-play answer-detail response into display objects: each element of the response's
 * data array is read into a StudentDetails, converted by toVoiceQuestion into an
 * EnVoiceQuestionInfo and appended to voiceQuestions. parseAnswer appends each entry's answer text
 * to answerTexts. It also parses the entry's question string as JSON to get the English line, the
 * Chinese text and the role. Conversion only copies fields, so it must follow parseAnswer for the
 * same entry.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 在线作业-角色扮演-详情页
 */
public class OnlineEngRoleStudentDetailsInfo extends BaseObject {
    /**
     * parse appends to both lists and never clears them, so a second call adds to the earlier
     * results.
     */
    public List<EnVoiceQuestionInfo> voiceQuestions = new ArrayList<>();
    /**
     * One text per non-null entry in array order; a null entry adds a voice question but no text,
     * so the lengths can differ.
     */
    public List<String> answerTexts = new ArrayList<>();

    @Override
    public void parse(JSONObject response) {
        super.parse(response);

        // Here data must itself be an array; if it is missing or is an object, optJSONArray
        // returns null and both lists stay as they are.
        JSONArray answerList = response.optJSONArray("data");
        if (answerList != null && answerList.length() > 0) {
            for (int i = 0; i < answerList.length(); i++) {
                JSONObject answerJson = answerList.optJSONObject(i);
                StudentDetails detailsInfo = new StudentDetails();
                detailsInfo.parseAnswer(answerJson,answerTexts);
                voiceQuestions.add(toVoiceQuestion(detailsInfo));
            }
        }
    }

    /**
     * The answer fills both subGroupName and partnerAudioUrl, the avatar goes into a new UserInfo
     * set as speakerInfo, and the English and Chinese text go into a new EnVoiceInfo.
     */
    private static EnVoiceQuestionInfo toVoiceQuestion(StudentDetails detailsInfo) {
        EnVoiceQuestionInfo voiceQuestion = new EnVoiceQuestionInfo();
        voiceQuestion.question = detailsInfo.question;
        voiceQuestion.questionId = detailsInfo.questionId;
        voiceQuestion.roleName = detailsInfo.role;
        voiceQuestion.isSelfSpeak = detailsInfo.isMine;
        voiceQuestion.subGroupName = detailsInfo.answer;
        voiceQuestion.partnerAudioUrl = detailsInfo.answer;
        // score is kept as a string; a missing score gives "" and any non-numeric text makes
        // parseInt throw NumberFormatException, which leaves the score at its default.
        try {
            // Example: "85" gives 85, while "85.5" also throws and leaves the score unset.
            voiceQuestion.score = Integer.parseInt(detailsInfo.score);
        } catch (NumberFormatException e) {
        }
        voiceQuestion.colorNote = detailsInfo.colorNote;

        EnQuestionInfo.UserInfo userInfo = new EnQuestionInfo.UserInfo();
        userInfo.avatar = detailsInfo.avatar;
        voiceQuestion.speakerInfo = userInfo;

        EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = new EnVoiceQuestionInfo.EnVoiceInfo();
        voiceInfo.chineseText = detailsInfo.chineseText;
        voiceInfo.englishRead = detailsInfo.englishRead;
        voiceQuestion.voiceInfo = voiceInfo;
        return voiceQuestion;
    }

    /**
     * Holds one answer entry as read by parseAnswer; toVoiceQuestion uses only part of it and the
     * other fields are only stored.
     */
    public static class StudentDetails implements Serializable {
        public String answerId;
        public String userName;
        public String homeworkId;
        public String courseSectionId;
        public String studentId;
        public String questionId;
        public String question;
        public String analysis;
        public String isRight;
        public String redoTimes;
        public String assignedRoles;
        public String spendTime;
        public String lastModifyTime;
        public String questionPackId;
        public String name;
        public String body;
        public String level;
        public String questionPackName;
        public String answer;
        public String englishRead;
        public String chineseText;
        public String avatar;
        public boolean isMine;
        /**
         * Holds the text form of the score key, so a numeric 85 is stored as "85" and a missing
         * key as "".
         */
        public String score;
        public String colorNote;
        public String appraise;
        public String addTime;
        public String spellScore;
        public String partnerStudentId;
        public String hqId;
        public String audioUrl;
        public String id;
        public String type;
        public String role;

        /**
         * A null entry is skipped entirely, so the fields keep their defaults and nothing is added
         * to list; missing keys become "" or false through the opt getters.
         */
        public void parseAnswer(JSONObject jsonObject,List<String> list) {
            if (jsonObject != null) {
                question = jsonObject.optString("question");
                // The question value is itself JSON text; if it is empty or malformed the
                // exception is swallowed, englishRead, chineseText and role stay null, and the
                // remaining fields are still read.
                try {
                    JSONObject jsonQuestion = new JSONObject(question);
                    // The has checks leave a field null rather than empty when its key is absent.
                    if (jsonQuestion.has("english_read")) {
                        englishRead = jsonQuestion.optString("english_read");
                    }
                    if (jsonQuestion.has("chinese_text")) {
                        chineseText = jsonQuestion.optString("chinese_text");
                    }
                    if (jsonQuestion.has("role")) {
                        role = jsonQuestion.optString("role");
                    }
                } catch (JSONException e) {
                }
                avatar = jsonObject.optString("avatar");
                userName = jsonObject.optString("userName");
                isMine = jsonObject.optBoolean("isMine");
                score = jsonObject.optString("score");
                answer = jsonObject.optString("answer");
                // Appends to the caller's list, the outer answerTexts, once per non-null entry.
                list.add(answer);

                answerId = jsonObject.optString("answerId");
                homeworkId = jsonObject.optString("homeworkId");
                studentId = jsonObject.optString("studentId");
                colorNote = jsonObject.optString("colorNote");
                appraise = jsonObject.optString("appraise");
                addTime = jsonObject.optString("addTime");
                spellScore = jsonObject.optString("spellScore");
                assignedRoles = jsonObject.optString("assignedRoles");
                partnerStudentId = jsonObject.optString("partnerStudentId");
                hqId = jsonObject.optString("hqId");
                courseSectionId = jsonObject.optString("courseSectionId");
                audioUrl = jsonObject.optString("audioUrl");
                id = jsonObject.optString("id");
                type = jsonObject.optString("type");
                analysis = jsonObject.optString("analysis");
                isRight = jsonObject.optString("isRight");
                redoTimes = jsonObject.optString("redoTimes");
                spendTime = jsonObject.optString("spendTime");
                lastModifyTime = jsonObject.optString("lastModifyTime");
                questionPackId = jsonObject.optString("questionPackId");
                name = jsonObject.optString("name");
                body = jsonObject.optString("body");
                level = jsonObject.optString("level");
                questionPackName = jsonObject.optString("questionPackName");
            }
        }
    }

}
