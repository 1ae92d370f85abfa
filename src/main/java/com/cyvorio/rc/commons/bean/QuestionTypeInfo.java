/*
 * Holds one question type label and its count read from a JSON object, and toJson writes both back
 * under the same keys.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class QuestionTypeInfo implements Serializable {

    public String questionType;

    public int questionNum;

    /**
     * A null object leaves questionType null and questionNum 0.
     */
    public QuestionTypeInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            questionType = jsonObject.optString("questionType");
            questionNum = jsonObject.optInt("questionNum");
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("questionType", questionType);
            jo.put("questionNum", questionNum);
            return jo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
