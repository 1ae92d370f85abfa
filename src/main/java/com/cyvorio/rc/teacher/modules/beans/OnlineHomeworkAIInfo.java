/*
 * Parses a homework report response: parse unwraps "data" and copies the class, homework and
 * timing fields onto this object. When "submitData" is an object, it also builds a SubmitUserInfo
 * from it, which reads the submission counters and turns each "list" entry into a SubmitUser. Both
 * helpers are inner classes, so each instance holds a reference to the OnlineHomeworkAIInfo that
 * created it, and serializing one also serializes that outer object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineHomeworkAIInfo extends BaseObject implements Serializable {
    public long publishTime;
    public String homeworkName;
    public String description;
    public int lessonCount;

    public String className;
    public String classCode;
    public String sectionName;
    public int questionType;
    public long pubTime;
    public long endTime;
    public String homeworkId;
    public String reportUrl;
    public int avgRate;
    public int questionNum;

    public int overTimeFlag;

    public long endTimeMillis;

    public SubmitUserInfo submitInfo;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // When "data" is absent or not an object, only the base class parse has run and all fields
        // keep their defaults.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }

        className = data.optString("className");
        classCode = data.optString("classCode");
        sectionName = data.optString("sectionName");
        questionType = data.optInt("questionType");

        // pubTime and endTime are read with optLong, as is endTimeMillis from the same "endTime"
        // key.
        pubTime = data.optLong("pubTime");
        endTime = data.optLong("endTime");

        homeworkId = data.optString("homeworkId");
        reportUrl = data.optString("reportUrl");
        avgRate = data.optInt("avgRate");
        questionNum = data.optInt("questionNum");
        endTimeMillis = data.optLong("endTime");
        overTimeFlag = data.optInt("overTimeFlag");
        publishTime = data.optLong("publishTime");
        homeworkName = data.optString("homeworkName");
        description = data.optString("description");
        lessonCount = data.optInt("lessonCount");
        JSONObject submitData = data.optJSONObject("submitData");
        // submitInfo stays null when "submitData" is missing, so callers must check it before use.
        if (submitData != null) {
            submitInfo = new SubmitUserInfo(submitData);
        }
    }

    /**
     * Built only through the JSON constructor, which fills users and the counters; no parse call
     * is made on it.
     */
    public class SubmitUserInfo extends BaseObject implements Serializable {
        public int totalCount;
        public ArrayList<OnlineHomeworkAIInfo.SubmitUser> users = new ArrayList<>();
        public int remindStatus;

        public int submitCount;
        public int studentCount;

        public int urgeAllStatus;

        public List<SubmitUser> submitUsers = new ArrayList<>();

        public SubmitUserInfo(JSONObject jsonObject) {
            submitCount = jsonObject.optInt("submitCount");
            studentCount = jsonObject.optInt("studentCount");
            urgeAllStatus = jsonObject.optInt("urgeAllStatus");
            totalCount = jsonObject.optInt("totalCount");
            remindStatus = jsonObject.optInt("remindStatus");

            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // getJSONObject throws for an entry that is not an object. The catch logs
                        // it and the loop goes on, so the remaining users are still added: [u1, 5,
                        // u2] yields two users.
                        JSONObject jo = jsonArray.getJSONObject(i);
                        SubmitUser submitUser = new SubmitUser(jo);
                        users.add(submitUser);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One student's submission row. remindStatus is not read from JSON here and keeps its default
     * 0.
     */
    public class SubmitUser extends BaseObject implements Serializable {
        public int remindStatus;

        public int score;

        public String studentId;
        public String userName;
        public int rightRate;
        public String headPhoto;
        public long spendTime;
        public int rightQuestionNum;
        public int urgeStatus;

        public SubmitUser(JSONObject jsonObject) {
            studentId = jsonObject.optString("studentId");
            userName = jsonObject.optString("userName");
            rightRate = jsonObject.optInt("rightRate");
            headPhoto = jsonObject.optString("headPhoto");
            spendTime = jsonObject.optLong("spendTime");
            rightQuestionNum = jsonObject.optInt("rightQuestionNum");
            urgeStatus = jsonObject.optInt("urgeStatus");
            score = jsonObject.optInt("score");
        }
    }

}
