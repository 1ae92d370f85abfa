/*
 * Parses a reply whose fields sit two levels deep, under "data" and then "notice". If either level
 * is missing, every field keeps its default after the base class has parsed the reply. The
 * notice's "message" string is itself JSON, and DetailContentBean parses it into content.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineDetailNotificationBean extends BaseObject {

    public DetailContentBean content;
    public String headPic;
    public String teacherName;
    public long startTime;
    public long endTime;
    public int unReadCount;
    public int allStudentNum; //班级所有人数
    public String noticeId;
    public boolean autoCallParent;
    public boolean reply;
    public String shareUrl;
    public String shareHeading;    //分享标题
    public String shareSubheading; //分享文本

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONObject noticeinfo = data.optJSONObject("notice");
        if (noticeinfo == null) {
            return;
        }
        String text = noticeinfo.optString("message");
        content = new DetailContentBean(text);
        headPic = noticeinfo.optString("headPic");
        teacherName = noticeinfo.optString("teacherName");
        // Seconds are scaled to milliseconds, e.g. 60 becomes 60000; a missing key gives 0.
        startTime = noticeinfo.optLong("startTime") * 1000;
        endTime = noticeinfo.optLong("endTime") * 1000;
        unReadCount = noticeinfo.optInt("unReadCount");
        allStudentNum = noticeinfo.optInt("allStudentNum");
        noticeId = noticeinfo.optString("noticeId");
        // Both flags are true only when the value is the integer 1.
        autoCallParent = noticeinfo.optInt("isAutoCallParent") == 1;
        reply = noticeinfo.optInt("isReply") == 1;
        shareUrl = noticeinfo.optString("shareUrl");
        shareHeading = noticeinfo.optString("shareHeading");
        shareSubheading = noticeinfo.optString("shareSubheading");
    }

}
