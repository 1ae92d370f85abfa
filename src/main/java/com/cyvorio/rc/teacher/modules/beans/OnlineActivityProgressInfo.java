/*
 * Holds one activity or task progress entry, filled field by field from a JSON object in the
 * constructor. Every key is read with opt calls, so a missing key leaves an empty string in a text
 * field and 0 in an int field. parse only forwards to the base class and sets none of these
 * fields.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineActivityProgressInfo extends BaseObject implements Serializable {
    public String iconUrl;
    public String finishedCount;
    public String totalCount;
    public String missionName;
    public String coinCount;
    public String activityName;
    public int type;


    public String coin;
    public String taskName;
    public int finishTimes;
    public int requireTimes;
    /**
     * 活动id
     */
    public String activityId;
    public String behaviorId;
    public String icon;
    public int activityType;

    /**
     * Both groups of fields are read from the same object, for example coin, taskName and
     * finishTimes next to coinCount, missionName and finishedCount. Whichever keys the response
     * carries are filled, and the rest keep their empty defaults.
     */
    public OnlineActivityProgressInfo(JSONObject obj) {
        coin = obj.optString("coin");
        finishTimes = obj.optInt("finishTimes");
        requireTimes = obj.optInt("requireTimes");
        taskName = obj.optString("taskName");
        activityId = obj.optString("activityId");
        behaviorId = obj.optString("behaviorId");
        icon = obj.optString("icon");
        activityType = obj.optInt("activityType");
        iconUrl = obj.optString("iconUrl");
        finishedCount = obj.optString("finishedCount");
        totalCount = obj.optString("totalCount");
        missionName = obj.optString("missionName");
        coinCount = obj.optString("coinCount");
        activityName = obj.optString("activityName");
        type = obj.optInt("type");
    }

    @Override
    public void parse(JSONObject optJSONObject) {
        super.parse(optJSONObject);
    }

}
