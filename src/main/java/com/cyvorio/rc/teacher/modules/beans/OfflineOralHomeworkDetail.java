/*
 * Copies one offline oral homework's details from the reply's data object into public fields, then
 * wraps the nested ocrInfo object in an OnlineHomeworkSubmitInfo.OcrInfo. When data is absent
 * every field keeps its default. Missing strings read as empty and missing numbers as 0.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OfflineOralHomeworkDetail extends BaseObject implements Serializable {
    public long publishTime;

    public String className;
    public long endTime;
    public String teacherName;
    public String subject;
    public String homeworkType;
    public String questionType;
    public int questionCount;
    public String knowledgePoint;
    public String comment;
    public String reportDone;
    public long pubTime;
    public String reportUrl;
    public String shareUrl;
    public String homeworkContent;
    public OnlineHomeworkSubmitInfo.OcrInfo ocrInfo;

    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);
        // jSONObject itself must not be null; it is read without a check.
        JSONObject optJSONObject = jSONObject.optJSONObject("data");
        if (optJSONObject != null) {
            this.teacherName = optJSONObject.optString("teacherName");
            this.className = optJSONObject.optString("className");
            // pubTime and publishTime come from two different keys and are both kept; neither is
            // derived from the other.
            this.pubTime = optJSONObject.optLong("pubTime");
            this.endTime = optJSONObject.optLong("endTime");
            this.subject = optJSONObject.optString("subject");
            this.homeworkType = optJSONObject.optString("homeworkType");
            this.questionType = optJSONObject.optString("questionType");
            // The server keys are shortened: questionCnt feeds questionCount and knowledgePnt
            // feeds knowledgePoint.
            this.questionCount = optJSONObject.optInt("questionCnt");
            this.knowledgePoint = optJSONObject.optString("knowledgePnt");
            this.comment = optJSONObject.optString("comment");
            this.reportDone = optJSONObject.optString("reportDone");
            this.reportUrl = optJSONObject.optString("reportUrl");
            this.shareUrl = optJSONObject.optString("shareUrl");
            this.homeworkContent = optJSONObject.optString("homeworkContent");
            publishTime = optJSONObject.optLong("publishTime");
            // optJSONObject returns null when ocrInfo is absent, and that null is passed on to
            // OcrInfo as is.
            this.ocrInfo = new OnlineHomeworkSubmitInfo.OcrInfo(optJSONObject.optJSONObject("ocrInfo"));
        }
    }
}
