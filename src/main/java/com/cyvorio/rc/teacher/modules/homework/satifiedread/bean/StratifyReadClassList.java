/*
 * Parses the class list response into per-class stratified reading entries, a grade list and two
 * raw integer flags. Each class entry gets its period range and an exam item, which is parsed from
 * examInfo when present and otherwise keeps default fields. When data is missing, classes and
 * grades remain null rather than empty.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StratifyReadClassList extends BaseObject {

    public List<StratifyReadClassInfo> classes;

    public ArrayList<GradeInfo> grades;
    public int hasNewExam;
    public int showExam;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataArray = json.optJSONObject("data");
        if (dataArray != null) {
            JSONArray array = dataArray.optJSONArray("classList");
            // Created as soon as data exists, so a missing classList yields an empty list rather
            // than null.
            classes = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    StratifyReadClassInfo classInfo = new StratifyReadClassInfo();
                    classInfo.examId = jsonObject.optString("examId");
                    classInfo.classId = jsonObject.optString("classId");
                    classInfo.className = jsonObject.optString("className");
                    classInfo.grade = jsonObject.optString("grade");
                    classInfo.scoreL = jsonObject.optInt("scoreL");
                    classInfo.status = jsonObject.optInt("status");
                    classInfo.headPhoto = jsonObject.optString("headPhoto");
                    classInfo.scoreLType = jsonObject.optInt("scoreLType");
                    // A flag stored as 1 becomes true; any other value gives false, and available
                    // below works the same way.
                    classInfo.examScoreLNew = jsonObject.optInt("examScoreLNew") == 1;
                    classInfo.periodL = new StratifyReadPeriodL(jsonObject.optJSONObject("periodL"));
                    // ExamItemInfo is an inner class, so a fresh StratifyReadExamInfo is built
                    // only to own it; as a result every class has a non-null examItemInfo.
                    classInfo.examItemInfo = new StratifyReadExamInfo().new ExamItemInfo();
                    JSONObject object = jsonObject.optJSONObject("examInfo");
                    if (object != null) {
                        classInfo.examItemInfo.parse(object);
                    }
                    classes.add(classInfo);
                }
            }

            JSONArray gradeList = dataArray.optJSONArray("gradeList");
            grades = new ArrayList<>();
            if (gradeList != null) {
                for (int i = 0; i < gradeList.length(); i++) {
                    JSONObject object = gradeList.optJSONObject(i);
                    GradeInfo gradeInfo = new GradeInfo();
                    gradeInfo.gradeName = object.optString("gradeName");
                    gradeInfo.grade = object.optInt("grade");
                    gradeInfo.available = object.optInt("available") == 1;
                    grades.add(gradeInfo);
                }
            }
            // hasNewExam and showExam are kept as raw integers, 0 when missing.
            hasNewExam = dataArray.optInt("hasNewExam");
            showExam = dataArray.optInt("showExam");
        }
    }

}
