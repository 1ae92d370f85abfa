/*
 * Parses one homework notification into flat fields and a list of classes. parse runs only when
 * the inherited isAvailable() returns true. It reads the text, time and count keys of the "data"
 * object and builds a ClassItem for each entry of "classInfo", resetting its transfer state.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业通知信息
 */
public class OnlineHomeworkNotificationInfo extends BaseObject implements Serializable{
    /**
     * Timestamps are read with optLong, so a missing key gives 0.
     */
    public long startTime;
    public String remark;
    public String articleCount;
    public String knowledgeName;
    public String practiceName;
    public ArrayList<ClassItem> classList = new ArrayList<>();
    public String classNames;


    public String homeworkNum;
    public long startDate;
    public long endDate;
    public long pubTime;
    public long endTime;
    public int questionCount;
    public int status;

    public String className;
    public String articleNum;
    public String questionType;
    public String subject;
    public String teacherName;
    public String knowledgePoint;
    public String comment;
    public String shareUrl;
    public String taskUrl;
    public String homeworkContent;
    public String homeworkType;

    public String type;
    public String homeworkName;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // This check depends on super.parse having run first; when it returns false, every field
        // keeps its previous value.
        if (isAvailable()) {
            JSONObject jobData = jsonObject.optJSONObject("data");
            // Without "data", parsing stops here and classList is left as it was.
            if (jobData == null) {
                return;
            }

            className = jobData.optString("className");
            teacherName = jobData.optString("teacherName");
            subject = jobData.optString("subject");
            questionType = jobData.optString("questionType");
            pubTime = jobData.optLong("pubTime");
            endTime = jobData.optLong("endTime");
            // Some wire keys are shortened: questionCount comes from "questionCnt" and
            // knowledgePoint from "knowledgePnt".
            questionCount = jobData.optInt("questionCnt");
            articleNum = jobData.optString("articleNum");
            knowledgePoint = jobData.optString("knowledgePnt");
            comment = jobData.optString("comment");
            shareUrl = jobData.optString("shareUrl");
            taskUrl = jobData.optString("taskUrl");
            homeworkContent = jobData.optString("homeworkContent");
            // homeworkType is kept as a string here, unlike the int homeworkType in
            // OnlineHomeworkInfo.HomeworkItem.
            homeworkType = jobData.optString("homeworkType");

            startDate = jobData.optLong("startDate");
            endDate = jobData.optLong("endDate");
            homeworkNum = jobData.optString("homeworkNum");
            homeworkName = jobData.optString("homeworkName");
            type = jobData.optString("type");
            startTime = jobData.optLong("startTime");
            remark = jobData.optString("remark");
            articleCount = jobData.optString("articleCount");
            knowledgeName = jobData.optString("knowledgeName");
            practiceName = jobData.optString("practiceName");
            classNames = jobData.optString("classNames");

            // classList is appended to without clearing, and null entries are skipped.
            JSONArray jsonArray = jobData.optJSONArray("classInfo");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int n = 0; n < jsonArray.length(); n++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(n);
                    if (jsonObject1 != null) {
                        ClassItem classItem = new ClassItem(jsonObject1);
                        // Each parsed class starts with transferState "0" and transferMode 0,
                        // whatever ClassItem read from the JSON.
                        classItem.transferState = "0";
                        classItem.transferMode = 0;
                        classList.add(classItem);
                    }
                }
            }
        }
    }
}
