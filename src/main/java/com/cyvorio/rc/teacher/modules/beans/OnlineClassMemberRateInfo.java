/*
 * Parses a class-member status response into an unbind flag, the unbound student's name, and a
 * progress object built from data.abInfo.redpkg. progressInfo stays null unless both abInfo and
 * redpkg are JSON objects; when they are, it comes from the OnlineActivityProgressInfo
 * constructor.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineClassMemberRateInfo extends BaseObject {

    public boolean isUnbind;
    public String unbindStudentName;
    public OnlineActivityProgressInfo progressInfo;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        isUnbind = jsonData.optBoolean("isUnbind");
        unbindStudentName = jsonData.optString("unbindStudentName");
        JSONObject jsonAb = jsonData.optJSONObject("abInfo");
        if (jsonAb != null) {
            JSONObject jsonRedpkg = jsonAb.optJSONObject("redpkg");
            if (jsonRedpkg != null) {
                progressInfo = new OnlineActivityProgressInfo(jsonRedpkg);
            }
        }
    }
}
