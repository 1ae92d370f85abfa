/*
 * Parses homework answer statistics and splits the "answerStage" entries into staged and unstaged
 * groups. Staged entries are chained in array order: each starts from the count the previous one
 * left, and the first starts from studentCnt, so the order of the array matters. Entries with
 * stageNo -1 form the unstaged group, which is never left empty once the stage array has entries.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 作业统计情况
 * 
 */
public class OnlineAppliedStatsInfo extends BaseObject implements Serializable {

    /**
     * Both lists stay null when "data" is missing or "answerStage" is not a non-empty array.
     */
    public ArrayList<AppliedAnswerStats> stagedStats;
    public ArrayList<AppliedAnswerStats> unstagedStats;
    public int studentCount;
    public int rightRate;

    @Override
    public void parse(JSONObject optJSONObject) {
        super.parse(optJSONObject);
        JSONObject data = optJSONObject.optJSONObject("data");
        if (data != null) {
            studentCount = data.optInt("studentCnt");
            rightRate = data.optInt("rightRate");
            // Running count of students still left. With studentCnt 40 and staged targets of 10
            // and then 5, the stages get start/remaining values of 40/30 and then 30/25.
            int lastCount = studentCount;
            JSONArray array = data.optJSONArray("answerStage");
            if (array != null && array.length() > 0) {
                stagedStats = new ArrayList<OnlineAppliedStatsInfo.AppliedAnswerStats>();
                unstagedStats = new ArrayList<OnlineAppliedStatsInfo.AppliedAnswerStats>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    AppliedAnswerStats stats = new AppliedAnswerStats(jsonObject);
                    if (stats.stageNo == -1) {
                        unstagedStats.add(stats);
                    } else {
                        stats.startCount = lastCount;
                        stats.remainingCount = stats.startCount - stats.targetCount;
                        lastCount = stats.remainingCount;
                        stagedStats.add(stats);
                    }
                }
                // Adds a single unstaged entry with an empty student list, so code that expects
                // this group always finds one.
                if (unstagedStats.size() == 0) {
                    AppliedAnswerStats stats = new AppliedAnswerStats();
                    stats.stageNo = -1;
                    stats.students = new ArrayList<StudentItem>();
                    unstagedStats.add(stats);
                }
            }
        }
    }

    public static class AppliedAnswerStats implements Serializable {
        public boolean expanded;

        public int stageNo;
        public int targetCount;
        public ArrayList<StudentItem> students;
        /**
         * 折叠的时候，预览的学生列表
         */
        public ArrayList<StudentItem> previewStudents;
        // 开始还剩下几个人
        public int startCount;
        /**
         * 解答完这道题目，还剩下几个人
         */
        public int remainingCount;
        public boolean marked;

        /**
         * stageNo and targetCount default to 0 when their keys are absent. students stays null
         * when "studentList" is missing or empty.
         */
        public AppliedAnswerStats(JSONObject jsonObject) {
            stageNo = jsonObject.optInt("stageNo");
            targetCount = jsonObject.optInt("dstCnt");
            if (jsonObject.has("studentList")) {
                JSONArray jsonArray = jsonObject.optJSONArray("studentList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    students = new ArrayList<StudentItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject studentJson = jsonArray.optJSONObject(i);
                        StudentItem studentItem = new StudentItem();
                        studentItem.fillFromJson(studentJson);
                        students.add(studentItem);
                        // previewStudents is created as soon as there is one student, but it is
                        // filled only when the list has more than 10. With 12 students it holds
                        // the first 10; with 8 it stays empty.
                        if (previewStudents == null) {
                            previewStudents = new ArrayList<StudentItem>();
                        }
                        if (i < 10 && jsonArray.length() > 10) {
                            previewStudents.add(studentItem);
                        }
                    }
                }
            }
        }

        /**
         * Used for the placeholder unstaged entry, so every field starts at its default.
         */
        public AppliedAnswerStats() {

        }
    }
}
