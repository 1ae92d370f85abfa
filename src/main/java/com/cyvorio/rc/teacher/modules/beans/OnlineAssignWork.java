/*
 * Holds the result of assigning homework. parse reads a few top-level keys first, then the "data"
 * object: result and pop-up fields, notification details copied into notificationInfo, classes
 * from "classInfo" and the created homework ids from "homeworkList". parseErrorMsg takes the error
 * code, class id and limit count from an error response. The constructor creates homeworkList and
 * notificationInfo up front because parse writes into them rather than replacing them.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 布置作业
 */
public class OnlineAssignWork extends BaseObject {
    public int resultCode;
    public String successNotice;
    public int status;
    public int experience;
    public int inviteStatus;
    public String inviteTitle;
    public String inviteUrl;
    public int resultType;
    public int popType;
    public String popTitle;
    public String popUrl;
    public int taskStatus;
    public String taskTitle;
    public String taskUrl;


    public String title;
    public String url;
    public int teacherExp; // 当前布置的作业经验积分
    public int finishNewTask;
    public List<AssignWorkInfo> homeworkList;
    public OnlineHomeworkNotificationInfo notificationInfo;
    public String errorCode;
    public String classId;
    public int limitCount;
    public OnlineAssignWork() {
        homeworkList = new ArrayList<AssignWorkInfo>();
        notificationInfo = new OnlineHomeworkNotificationInfo();
    }

    @Override
    public void parse(JSONObject optJSONObject) {
        super.parse(optJSONObject);
        // These top-level keys are read even without "data". The early return below then leaves
        // every other field at its default.
        finishNewTask = optJSONObject.optInt("finishNewTask", 0);
        title = optJSONObject.optString("title");
        url = optJSONObject.optString("url");
        JSONObject jsonObject = optJSONObject.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        teacherExp = jsonObject.optInt("teacherExp");
        resultCode = jsonObject.optInt("resultCode");
        successNotice = jsonObject.optString("successNotice");
        experience = jsonObject.optInt("experience");
        inviteStatus = jsonObject.optInt("inviteStatus");
        inviteTitle = jsonObject.optString("inviteTitle");
        inviteUrl = jsonObject.optString("inviteUrl");
        resultType = jsonObject.optInt("resultType");
        popType = jsonObject.optInt("popType");
        popTitle = jsonObject.optString("popTitle");
        popUrl = jsonObject.optString("popUrl");
        taskStatus = jsonObject.optInt("taskStatus");
        taskTitle = jsonObject.optString("taskTitle");
        notificationInfo.className = jsonObject.optString("className");
        notificationInfo.teacherName = jsonObject.optString("teacherName");
        notificationInfo.subject = jsonObject.optString("subject");
        notificationInfo.questionType = jsonObject.optString("questionType");
        notificationInfo.pubTime = jsonObject.optLong("pubTime");
        notificationInfo.endTime = jsonObject.optLong("endTime");
        notificationInfo.questionCount = jsonObject.optInt("questionCnt");
        notificationInfo.knowledgePoint = jsonObject.optString("knowledgePnt");
        notificationInfo.comment = jsonObject.optString("comment");
        notificationInfo.shareUrl = jsonObject.optString("shareUrl");
        // The same taskUrl value is stored both here and on notificationInfo.
        taskUrl = notificationInfo.taskUrl = jsonObject.optString("taskUrl");
        notificationInfo.homeworkContent = jsonObject.optString("homeworkContent");
        // startDate is read first and overwritten by "startTime" when that key exists; endDate is
        // handled the same way with "endTime". A response that carries both keys therefore ends up
        // with the "startTime" and "endTime" values.
        notificationInfo.startDate = jsonObject.optLong("startDate");
        if (jsonObject.has("startTime")) {
            notificationInfo.startDate = jsonObject.optLong("startTime");
        }
        notificationInfo.endDate = jsonObject.optLong("endDate");
        if (jsonObject.has("endTime")) {
            notificationInfo.endDate = jsonObject.optLong("endTime");
        }
        notificationInfo.homeworkNum = jsonObject.optString("homeworkNum");
        // notificationInfo.status is filled from the "liveLessonNum" key.
        notificationInfo.status = jsonObject.optInt("liveLessonNum");
        notificationInfo.type = jsonObject.optString("type");
        JSONArray classesArray = jsonObject.optJSONArray("classInfo");
        if (classesArray != null && classesArray.length() > 0) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < classesArray.length(); i++) {
                JSONObject classJson = classesArray.optJSONObject(i);
                if (classJson != null) {
                    ClassItem notificationItem = new ClassItem(classJson);
                    // Each class from the response gets transferState "0" and transferMode 0
                    // before it is added.
                    notificationItem.transferState = "0";
                    notificationItem.transferMode = 0;
                    names.append(notificationItem.className).append(" ");
                    notificationInfo.classList.add(notificationItem);
                }
            }
            // Applies only when the response gave no className. The names are joined with spaces,
            // trimmed, and the spaces replaced by commas, so "Class1 Class2 " becomes
            // "Class1,Class2".
            if (TextUtils.isEmpty(notificationInfo.className)) {
                notificationInfo.className = names.toString().trim().replace(" ", ",");
            }
        }
        try {
            // getJSONArray throws when "homeworkList" is missing or not an array. The catch then
            // leaves homeworkList as it was.
            JSONArray array = jsonObject.getJSONArray("homeworkList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject _object = array.optJSONObject(i);
                    if (_object != null) {
                        AssignWorkInfo info = new AssignWorkInfo(_object);
                        homeworkList.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the extra error fields only when the error object is not null.
     */
    @Override
    protected void parseErrorMsg(JSONObject optJSONObject) {
        super.parseErrorMsg(optJSONObject);
        if (optJSONObject == null) {
            return;
        }
        errorCode = optJSONObject.optString("code");
        // The class id is read from the "classID" key, with a capital ID.
        classId = optJSONObject.optString("classID");
        limitCount = optJSONObject.optInt("limitCount");
    }

    /**
     * One created homework and the class it belongs to.
     */
    public static class AssignWorkInfo implements Serializable {
        public String homeworkId;
        public String classId;
        public String className;

        public AssignWorkInfo(JSONObject jsonObject) {
            homeworkId = jsonObject.optString("homeworkId");
            classId = jsonObject.optString("classId");
            className = jsonObject.optString("className");
        }
    }

}
