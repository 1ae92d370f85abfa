/*
 * Parses role-play answers from "data". Each "answerData" element becomes a StudentDetails, and
 * each parsed answer text is also appended to the shared answers list in the same order. shareInfo
 * is filled from "shareInfo" once data exists. A missing "data" object returns before either step,
 * leaving shareInfo null and both lists empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineEngRoleStudentDetailsInfo extends BaseObject {
    public ShareInfo shareInfo;
    public List<StudentDetails> students = new ArrayList<>();
    public List<String> answers =  new ArrayList<>();
    @Override
    public void parse(JSONObject jsonObject) {


        super.parse(jsonObject);
        JSONObject jb =jsonObject.optJSONObject("data");
        if(null == jb){
            return;
        }
        JSONArray array = jb.optJSONArray("answerData");
        if(null != array && array.length()>0){

            for (int i = 0;i<array.length();i++){

                JSONObject item = array.optJSONObject(i);
                StudentDetails studentDetails = new StudentDetails();
                // answers is passed in so that StudentDetails.parse can append to it. A null
                // element adds a student with all fields null but no answer, and from then on the
                // two lists no longer line up by index.
                studentDetails.parse(item,answers);
                students.add(studentDetails);

            }
        }
        JSONObject shareJbo = jb.optJSONObject("shareInfo");
        // shareInfo is created even when the key is absent, and its fields then stay null.
        shareInfo = new ShareInfo();
        shareInfo.parse(shareJbo);
    }

    public static class ShareInfo{

        public String url;
        public String title;
        public String desc;

        public void parse(JSONObject jsonObject){
            if(null != jsonObject){
                url = jsonObject.optString("url");
                title = jsonObject.optString("title");
                desc = jsonObject.optString("desc");
            }

        }
    }

    public static class StudentDetails implements Serializable{
        public String avatar;
        public String userName;
        public boolean isMine;
        public int score;
        public String answer;
        public String englishRead;
        public String chineseText;
        public String role;
        public String colorNote;
        public String appraise;
        public String spendTime;
        public String lastModifyTime;
        public String startTime;
        public String spellScore;
        public String assignedRoles;
        public String partnerStudentId;
        public String hqId;
        public String courseSectionId;
        public String audioUrl;
        public String itemId;
        public String type;
        public String analysis;
        public String isRight;
        public String redoTimes;
        public String question;
        public String studentId;
        public String homeworkId;
        public String answerId;
        public String questionPackName;
        public String body;
        public String level;
        public String name;
        public String questionPackId;

        /**
         * The "question" value is JSON text that gets parsed separately. If it is missing or not
         * valid JSON, the JSONException is caught and englishRead, chineseText, role and question
         * stay null. The remaining fields are still read.
         */
        public void parse(JSONObject jsonObject,List<String> answers){
            if(null != jsonObject){
                try {
                    JSONObject jsonObject1 = new JSONObject(jsonObject.optString("question"));
                    // The has() checks leave these fields null when the question lacks the key,
                    // rather than the empty string optString would give.
                    if (jsonObject1.has("english_read")) {
                        englishRead = jsonObject1.optString("english_read");
                    }
                    if (jsonObject1.has("chinese_text")) {
                        chineseText = jsonObject1.optString("chinese_text");
                    }
                    if (jsonObject1.has("role")) {
                        role = jsonObject1.optString("role");
                    }
                    // question stores the re-serialized object rather than the raw input string,
                    // so the original whitespace is not kept.
                    question = jsonObject1.toString();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                avatar =jsonObject.optString("avatar");
                userName =jsonObject.optString("userName");
                // isMine is false and score is 0 when their keys are absent. The other fields
                // become empty strings.
                isMine =jsonObject.optBoolean("isMine");
                score =jsonObject.optInt("score");
                answer =jsonObject.optString("answer");
                answers.add(answer);

                answerId =jsonObject.optString("answerId");
                homeworkId =jsonObject.optString("homeworkId");
                studentId =jsonObject.optString("studentId");
                colorNote =jsonObject.optString("colorNote");
                appraise =jsonObject.optString("appraise");
                startTime =jsonObject.optString("startTime");
                spellScore =jsonObject.optString("spellScore");
                assignedRoles =jsonObject.optString("assignedRoles");
                partnerStudentId =jsonObject.optString("partnerStudentId");
                hqId =jsonObject.optString("hqId");
                courseSectionId =jsonObject.optString("courseSectionId");
                audioUrl =jsonObject.optString("audioUrl");
                // Some keys differ from the field names: itemId reads "id", body reads "mBody" and
                // level reads "mLevel".
                itemId =jsonObject.optString("id");
                type =jsonObject.optString("type");
                analysis =jsonObject.optString("analysis");
                isRight =jsonObject.optString("isRight");
                redoTimes =jsonObject.optString("redoTimes");
                spendTime =jsonObject.optString("spendTime");
                lastModifyTime =jsonObject.optString("lastModifyTime");


                questionPackId =jsonObject.optString("questionPackId");
                name =jsonObject.optString("name");
                body =jsonObject.optString("mBody");
                level =jsonObject.optString("mLevel");
                questionPackName =jsonObject.optString("questionPackName");
            }

        }

    }

}
