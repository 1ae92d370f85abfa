/*
 * Builds one student's ranking entry from a JSON object by copying rank, id, name, score, exam id
 * and total count, plus an optional min/max range nested under periodL. A missing key leaves a
 * numeric field at zero and a string at org.json's non-null default.
 */
package com.cyvorio.chmodule.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ChAbilityStudentInfo implements Serializable{
    public int rankNo;
    public int studentId;
    public String studentName;
    public int score;
    public String examId;
    public int totalCount;
    public int periodMin;
    public int periodMax;
    public ChAbilityStudentInfo(JSONObject jsonObject){
        rankNo = jsonObject.optInt("rankNo");
        studentId = jsonObject.optInt("studentId");
        studentName = jsonObject.optString("studentName");
        score = jsonObject.optInt("scoreL");
        examId = jsonObject.optString("examId");
        totalCount = jsonObject.optInt("totalCnt");
        if(jsonObject.has("periodL")){
            JSONObject object = jsonObject.optJSONObject("periodL");
            // has() is true even when periodL holds a non-object such as JSON null; optJSONObject
            // then returns null, so both period fields stay 0.
            if(object != null){
                periodMax = object.optInt("max");
                periodMin = object.optInt("min");
            }
        }
    }

}
