/*
 * Builds a diagnosis card with type code 101 from one JSON object. The constructor reads summary
 * fields and hands the whole object to OnlineDiagnosisResultInfo. It then walks the teacher,
 * student and teachingAnalysis arrays in that order. Each entry whose noticeState is 0 adds one
 * element to titles and one to details, and at most one to stateNames. Entries of type 7, 8 or 9
 * also overwrite the shared diagnosis fields, so the last such entry wins.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐作业诊断详情
 */
public class RecommendDiagnosisInfo extends BaseRecommendHomeworkInfo {
    /**
     * These fields, together with result, are set only by parseItem for entry types 7 to 9. Each
     * later such entry overwrites them.
     */
    public int diagnosisStatus;
    public OnlineDiagnosisResultInfo result;
    public boolean isExpanded;
    public String compareScope;
    public int exceedRate;
    public int analysisNum;
    public String chapterName;
    public int ascendRate;
    public int status;

    public OnlineDiagnosisResultInfo diagnosisResult;//诊断结果
    public ArrayList<String> titles = new ArrayList<>();
    public ArrayList<String> details = new ArrayList<>();
    /**
     * Gets an element only when the entry has a non-empty stateName array, so it can be shorter
     * than titles and its indices may not line up with them.
     */
    public ArrayList<String> stateNames = new ArrayList<>();
    public int diagnosisResultState;
    public String classId;
    public String className;
    public String sectionName;//单元名称
    public int score;
    public int overLasttimeScore;
    public int overAreaPercent;
    public int noticeNum;
    public String cityName;
    public ArrayList<ClassItem> classes;
    public ClassItem classInfo;
    public String sectionId;//单元id
    public boolean expanded;

    public RecommendDiagnosisInfo(JSONObject data) {
        // A null object leaves every field at its default and all three lists empty.
        if (data != null) {
            diagnosisResult = new OnlineDiagnosisResultInfo();
            diagnosisResult.parse(data);
            diagnosisResultState = data.optInt("diagnosisResultState");
            classId = data.optString("classId");
            className = data.optString("className");
            cityName = data.optString("cityName");
            score = data.optInt("score");
            overAreaPercent = data.optInt("overAreaPercent");
            overLasttimeScore = data.optInt("overLasttimeScore");
            noticeNum = data.optInt("noticeNum");
            sectionName = data.optString("sectionName");
            sectionId = data.optString("sectionId");
            if (data.has("teacher")) {
                JSONArray teacherArray = data.optJSONArray("teacher");
                parseList(teacherArray);
            }
            if (data.has("student")) {
                JSONArray teacherArray = data.optJSONArray("student");
                parseList(teacherArray);
            }
            if (data.has("teachingAnalysis")) {
                JSONArray teacherArray = data.optJSONArray("teachingAnalysis");
                parseList(teacherArray);
            }
        }
    }

    private void parseList(JSONArray teacherArray) {
        if (teacherArray != null && teacherArray.length() > 0) {
            for (int i = 0; i < teacherArray.length(); i++) {
                JSONObject itemTeacher = teacherArray.optJSONObject(i);
                // The default of Integer.MAX_VALUE means an entry without noticeState is skipped.
                // Only an explicit 0 is kept.
                int noticeState = itemTeacher.optInt("noticeState", Integer.MAX_VALUE);
                int state = itemTeacher.optInt("state", 0);
                if (noticeState == 0) {
                    JSONArray stateNameJsonArray = itemTeacher.optJSONArray("stateName");
                    if (stateNameJsonArray != null && stateNameJsonArray.length() > 0) {
                        // state picks the element by index, and a missing state means index 0. For
                        // example, state 2 with ["a","b","c"] adds "c", while an index past the
                        // end adds "".
                        stateNames.add(stateNameJsonArray.optString(state));
                    }
                    titles.add(itemTeacher.optString("title"));
                    parseItem(itemTeacher);
                }
            }
        }
    }

    /**
     * Builds the detail text for one entry from a type-specific key plus a unit suffix, then
     * always appends it. Unknown types add "", so details stays index-aligned with titles.
     */
    private void parseItem(JSONObject item) {
        int type = item.optInt("type");
        String detail = "";
        if (type == 1) {
            // With selfAssignmentNum 5 this gives "5次". An absent key gives just "次", because
            // optString returns "".
            detail = item.optString("selfAssignmentNum") + "次";
        } else if (type == 2) {
            detail = item.optString("selfavgeQuestionNum") + "道";
        } else if (type == 3) {
            // Type 3 reads commitRate from the nested selfData object. Without that object, detail
            // stays "".
            JSONObject selfDatJson = item.optJSONObject("selfData");
            if (selfDatJson != null) {
                detail = selfDatJson.optString("commitRate") + "%";
            }
        } else if (type == 4) {
            detail = item.optString("selfRightNum") + "%";
        } else if (type == 5) {
            // optLong gives 0 for an absent key, so this yields "0分钟" rather than a bare suffix.
            detail = item.optLong("selfSpendTime") + "分钟";
        } else if (type == 6) {
            detail = item.optString("selfRate") + "%";
        } else if (type == 7 || type == 8 || type == 9) {
            detail = item.optString("feature");
            diagnosisStatus = item.optInt("diagnosisStatus");
            JSONObject resultJson = item.optJSONObject("result");
            if (resultJson != null) {
                // result is replaced only when the entry carries a result object; otherwise it
                // keeps the value from an earlier entry.
                result = new OnlineDiagnosisResultInfo();
                result.parse(resultJson);
            }
            compareScope = item.optString("compareScope");
            exceedRate = item.optInt("exceedRate");
            analysisNum = item.optInt("analysisNum");
            chapterName = item.optString("chapterName");
            status = item.optInt("status");
        }
        details.add(detail);
    }

    @Override
    public int getType() {
        return 101;
    }
}
