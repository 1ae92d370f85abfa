/*
 * Parses a server reply whose "data" object describes one detail entry: its content, issuer,
 * times, reading and participation counts, two flags and share fields. The base class parses the
 * reply first. If "data" is present, its "text" string is handed to DetailContentBean, which
 * parses it as JSON. Without "data", every field keeps its default.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnineDetailOraiWorkBean extends BaseObject {

    public String noticeId;
    public DetailContentBean content;
    public String headUrl;
    public String issuer;
    public String unReadNum;
    public long startTime;
    public long endTime;
    public int unPartNum;
    public int partNum;       //已参与人数
    public int allStudentNum; //班级所有人数
    public boolean show;
    public boolean typeFlag;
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
        String text = data.optString("text");
        content = new DetailContentBean(text);
        noticeId = data.optString("noticeId");
        headUrl = data.optString("headUrl");
        issuer = data.optString("issuer");
        // Times arrive in seconds and are stored in milliseconds, e.g. 1500 becomes 1500000; a
        // missing key gives 0.
        startTime = data.optLong("startTime") * 1000;
        endTime = data.optLong("endTime") * 1000;
        unReadNum = data.optString("unReadNum");
        unPartNum = data.optInt("unPartNum");
        partNum = data.optInt("partNum");
        allStudentNum = data.optInt("allStudentNum");
        // Both flags are true only for the integer 1; 0, any other value or a missing key gives
        // false.
        show = (data.optInt("show") == 1);
        typeFlag = (data.optInt("type") == 1);
        shareUrl = data.optString("shareUrl");
        shareHeading = data.optString("shareHeading");
        shareSubheading = data.optString("shareSubheading");

    }


}
