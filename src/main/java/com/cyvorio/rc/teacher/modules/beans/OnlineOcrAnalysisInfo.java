/*
 * Parses an OCR analysis response into summary counts and a per-knowledge-point list of
 * AnalysisInfo. parse reads the counts from the data object, then builds one AnalysisInfo per list
 * element. A JSONException stops the loop and is printed, leaving whatever was already set.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOcrAnalysisInfo extends BaseObject implements Serializable{
    /**
     * correctCount, wrongCount and unansweredCount are not assigned by parse and stay 0 after it.
     */
    public int correctCount;
    public int wrongCount;
    public int unansweredCount;
    public int knowledgeCount;
    public int fullMarksCount;
    public int notFullMarksCount;
    public int unsubmittedCount;

    public static class AnalysisInfo implements Serializable{
        //知识点名称
        public String knowledgeName;
        public int masterPercent;
        public int studentCount;
        public int questionCount;
        public int knowId;
    }
    public List<AnalysisInfo>analysisList;

    //知识点总数
    public int totalCount;
    //列表展示个数
    public int showCount;
    /**
     * The three extra fields are not assigned by parse.
     */
    public int firstExtra;
    public int secondExtra;
    public int thirdExtra;

    public OnlineOcrAnalysisInfo(){
        // Created here so analysisList is non-null even when parse finds no data.
        analysisList = new ArrayList<>();
    }
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                showCount = data.optInt("showCount");
                totalCount = data.optInt("totalCount");
                knowledgeCount = data.optInt("knowledgeCount");
                fullMarksCount = data.optInt("fullMarksCount");
                notFullMarksCount = data.optInt("notFullMarksCount");
                unsubmittedCount = data.optInt("unsubmittedCount");
                JSONArray jsonArray = data.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws when an element is not an object. Example: for a
                        // list of an object, a string and an object, only the first entry is added
                        // before the catch.
                        JSONObject construct = jsonArray.getJSONObject(i);
                        AnalysisInfo info = new AnalysisInfo();
                        info.knowledgeName = construct.optString("knowledgeName");
                        info.masterPercent = construct.optInt("masterPercent");
                        info.studentCount = construct.optInt("studentCount");
                        info.questionCount = construct.optInt("questionCount");
                        info.knowId = construct.optInt("knowId");
                        analysisList.add(info);
                    }
                }
            }
        }catch (JSONException e){
            // The error is only printed; counts set before the failure remain.
            e.printStackTrace();
        }
    }
}
