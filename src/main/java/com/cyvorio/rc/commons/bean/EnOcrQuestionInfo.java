/*
 * Reads one student's OCR check summary from a JSON object: the student id, total and correct
 * counts kept as strings, and a picture URL.
 */
package com.cyvorio.rc.commons.bean;

import org.json.JSONObject;

public class EnOcrQuestionInfo {
    public String studentId ;
    public String totalCount;
    public String correctCount;
    public String picUrl;

    /**
     * The json argument must not be null. Each field is set only when its key is present, so a
     * missing key leaves the field null instead of the empty string that optString would return.
     */
    public EnOcrQuestionInfo(JSONObject json){
    if (json.has("studentId")) {
        studentId = json.optString("studentId");
    }

    if (json.has("totalCount")) {
        totalCount = json.optString("totalCount");
    }

    if (json.has("correctCount")) {
        correctCount = json.optString("correctCount");
    }

    if (json.has("picUrl")) {
        picUrl = json.optString("picUrl");
    }
}


}
