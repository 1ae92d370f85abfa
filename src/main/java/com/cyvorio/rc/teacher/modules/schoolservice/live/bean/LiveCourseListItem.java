/*
 * Holds one live course entry built from a server JSON object, copying each field with optString,
 * optInt or optLong so that an absent key gives an empty string or zero. Integer flags become
 * booleans by comparing with 1. A null object leaves every field at its Java default.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 直播课程信息
 */
public class LiveCourseListItem extends BaseObject {
    public String liveId;
    public String courseName;
    public String teacherListDesc;
    public String picUrl;
    public int status;
    public boolean recommend;
    public int saleCoin;
    public int roleStatus;
    public boolean ownStatus;
    public String startTime;
    public String endTime;
    public long countDown;
    public int viewNum;
    public int subscribeNum;
    public String h5url;
    public boolean top;

    public LiveCourseListItem(JSONObject object) {
        if (object == null) {
            return;
        }
        liveId = object.optString("liveId");
        courseName = object.optString("name");
        teacherListDesc = object.optString("teacherListDesc");
        picUrl = object.optString("picUrl");
        status = object.optInt("status");
        // Only the value 1 counts as true, so 0, 2 or a missing key all give false. The same rule
        // holds for ownStatus and top below.
        recommend = object.optInt("recommend") == 1;
        saleCoin = object.optInt("saleCoin");
        roleStatus = object.optInt("roleStatus");
        ownStatus = object.optInt("ownStatus") == 1;

        startTime = object.optString("startTime");
        endTime = object.optString("endTime");
        countDown = object.optLong("countDown");
        viewNum = object.optInt("viewNum");
        subscribeNum = object.optInt("subscribeNum");
        h5url = object.optString("h5url");
        top = object.optInt("top") == 1;
    }
}
