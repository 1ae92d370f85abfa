/*
 * Describes one push message, holding general notification fields and homework fields read from
 * the message JSON. The generic params field keeps the raw "params" value typed as T.
 */
package com.cyvorio.rc.teacher.modules.beans.push;

import java.io.Serializable;

import org.json.JSONObject;

public class PushInfoItem<T> implements Serializable {

    /**
     * 推送的消息ID
     */
    public String pushId;
    public int msgType;
    // 是否读了
    public boolean isRead;

    //    ------------------------- 普通通知消息（推送） --------------------------
    // 头像
    public String headPhoto;
    // 标题
    public String title;
    // 内容
    public String content;
    // 网页标题
    public String webTitle;
    // 跳转地址
    public String webUrl;

//    ----------------------- 作业相关字段  ------------------

    /**
     *  作业id
     */
    public String homeworkId;

    /**
     * 班级ID
     */
    public String classId;

    //科目 英文 "subject": "english",
    public String subject;

    /**
     * 扩展字段
     */
    public T params;

    public PushInfoItem() {}

    /**
     * pushId and isRead are not read here and stay null and false. A null object leaves every
     * field at its default.
     */
    public PushInfoItem(JSONObject JSONObject) {
        if (JSONObject != null) {
            msgType = JSONObject.optInt("msgType");
            headPhoto = JSONObject.optString("headPhoto");
            title = JSONObject.optString("title");
            content = JSONObject.optString("content");
            webTitle = JSONObject.optString("webTitle");
            webUrl = JSONObject.optString("webUrl");
            // The JSON keys use an uppercase "ID" ("homeworkID", "classID"), unlike the field
            // names.
            homeworkId = JSONObject.optString("homeworkID");
            classId = JSONObject.optString("classID");
            // Because of erasure, this unchecked cast does no check at runtime. Whatever opt
            // returns, such as a JSONObject or a String, is stored as it is, and a type mismatch
            // shows up only where params is used as T.
            params = (T)JSONObject.opt("params");
            subject = JSONObject.optString("subject");
        }
    }

    @Override
    public String toString() {
        // Only msgType, title, content, webTitle and webUrl are included.
        return "PushInfo [msgType" + msgType + ", title=" + title
                + ", content=" + content + ", webTitle=" + webTitle
                + ", webUrl=" + webUrl + "";
    }
}
