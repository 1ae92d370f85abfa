/*
 * Reads the invite pop-up payload from the response's "data" object: picture, alert flag, activity
 * id and register date. Name, path, web URL, share URL and companion days come from its nested
 * "action" object. code and popTitle are not assigned by this parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineInvitePopInfo extends BaseObject {
    public String shareUrl;
    public String code;
    public int companionDays;

    public String pic;
    public String actionName;
    public String actionPath;
    public int alert;
    public String activityId;
    public int registerDate;
    public String webUrl;
    public String popTitle;
    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // When data is absent or not an object, every field keeps its default after super.parse.
        JSONObject dataJ = json.optJSONObject("data");
        if(dataJ != null){
            pic = dataJ.optString("pic");
            alert = dataJ.optInt("alert");
            activityId = dataJ.optString("activityId");
            registerDate = dataJ.optInt("registerDate");
            // Action fields stay at their defaults when "action" is missing.
            JSONObject objectJ = dataJ.optJSONObject("action");
            if(objectJ != null){
                actionName = objectJ.optString("name");
                actionPath = objectJ.optString("path");
                webUrl = objectJ.optString("webUrl");
                shareUrl = objectJ.optString("shareUrl");
                companionDays = objectJ.optInt("companionDays");
            }

        }
    }

}
