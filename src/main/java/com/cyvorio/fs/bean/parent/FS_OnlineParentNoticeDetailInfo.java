/*
 * Parses a notice detail from the JSON object under "data": notice id, status, start and end
 * times, class and teacher fields, and two flags. The message string is parsed again into text and
 * media.
 */
package com.cyvorio.fs.bean.parent;

import org.json.JSONObject;

public class FS_OnlineParentNoticeDetailInfo extends FS_OnlineParentDetailInfoBase {
    public long endTime;
    public boolean isBind, isRead;

    @Override
    public void parse(JSONObject jb) {
        super.parse(jb);
        JSONObject jsonObject = jb.optJSONObject("data");
        // With no data object, every field keeps its default of null, zero or false.
        if (jsonObject == null)
            return;
        noticeId = jsonObject.optString("noticeId");
        status = jsonObject.optInt("status");
        content = new FS_ParentDetailContentInfo(jsonObject.optString("message"));
        startTime = jsonObject.optLong("startTime");
        endTime = jsonObject.optLong("endTime");
        classInfo = new FS_ParentClassBaseInfo();
        classInfo.className = jsonObject.optString("className");
        classInfo.signUrl = jsonObject.optString("classSignUrl");
        classInfo.masterName = jsonObject.optString("teacherName");
        classInfo.headUrl = jsonObject.optString("headPic");
        // Only 1 counts as true; 0, any other number or a missing key gives false.
        isBind = jsonObject.optInt("isBind") == 1;
        isRead = jsonObject.optInt("isRead") == 1;
    }
}
