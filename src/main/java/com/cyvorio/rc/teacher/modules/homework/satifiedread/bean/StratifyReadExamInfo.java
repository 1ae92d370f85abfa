/*
 * Parses exam information for stratified reading: a rule URL and, for each class, its exams split
 * into groups by grade category. StratifyReadExamClassInfo walks a class's exam list in order,
 * starts a new group whenever the category changes, and records that category as the group's
 * title. ExamItemInfo holds one exam, and StratifyReadClassList also uses it for a class's current
 * exam.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StratifyReadExamInfo extends BaseObject implements Serializable {

    public String ruleUrl;
    public List<StratifyReadExamClassInfo> classInfoList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataArray = json.optJSONObject("data");
        if (dataArray != null) {
            ruleUrl = dataArray.optString("ruleUrl");
            JSONArray classArray = dataArray.optJSONArray("classExamList");
            for (int i = 0; classArray != null && i < classArray.length(); i++) {
                StratifyReadExamClassInfo classInfo = new StratifyReadExamClassInfo();
                classInfo.parseFrom(classArray.optJSONObject(i));
                classInfoList.add(classInfo);
            }
        }
    }

    /**
     * examGroups and groupTitles run in parallel: entry k of groupTitles names group k.
     */
    public class StratifyReadExamClassInfo implements Serializable {

        public String className;
        public String classId;
        public int grade;
        public List<List<ExamItemInfo>> examGroups = new ArrayList<List<ExamItemInfo>>();
        public List<String> groupTitles = new ArrayList<>();

        /**
         * Groups are runs of consecutive equal categories, not one group per category. Categories
         * A, A, B, A give groups [A, A], [B], [A] with titles A, B, A. An empty or missing exam
         * list leaves both lists empty.
         */
        public void parseFrom(JSONObject object) {
            classId = object.optString("classId");
            className = object.optString("className");
            grade = object.optInt("grade");
            JSONArray examArray = object.optJSONArray("examList");
            List<ExamItemInfo> baseExams = new ArrayList<>();
            String category = "";
            for (int i = 0; examArray != null && i < examArray.length(); i++) {
                JSONObject jsonObject = examArray.optJSONObject(i);
                StratifyReadExamInfo.ExamItemInfo examItemInfo = new ExamItemInfo();
                examItemInfo.parse(jsonObject);
                // An empty category takes the next exam's category, so exams without one that
                // follow a group join the next group under its title. For A, "", B the groups are
                // [A] and ["", B], with titles A and B.
                if (TextUtils.isEmpty(category)) {
                    category = examItemInfo.gradeCategory;
                }

                if (category.equals(examItemInfo.gradeCategory)) {
                    baseExams.add(examItemInfo);
                } else {
                    examGroups.add(baseExams);
                    groupTitles.add(category);
                    category = examItemInfo.gradeCategory;
                    baseExams = new ArrayList<>();
                    baseExams.add(examItemInfo);
                }

                // The last exam closes the open group, since no later category change will.
                if (i == (examArray.length() - 1)) {
                    examGroups.add(baseExams);
                    groupTitles.add(category);
                }
            }
        }
    }

    public class ExamItemInfo extends BaseObject implements Serializable {

        public String examName;
        public Long startTime;
        public Long endTime;
        public String examId;
        public int examStatus;
        public String gradeCategory;

        /**
         * Missing numbers read as 0 and missing strings as "".
         */
        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            examName = jsonObject.optString("examName");
            startTime = jsonObject.optLong("startTime");
            endTime = jsonObject.optLong("endTime");
            examId = jsonObject.optString("examId");
            examStatus = jsonObject.optInt("examStatus");
            gradeCategory = jsonObject.optString("gradeCategory");
        }
    }
}
