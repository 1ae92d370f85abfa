/*
 * Reads groupId and groupName from the response's "data" object, only when isAvailable() returns
 * true after the base parse; otherwise, or without data, both fields stay unchanged.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineCreateHomeworkGather extends BaseObject {


    public String groupId;
    public String groupName;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        if (jsonObject1 == null) {
            return;
        }
        if (isAvailable()) {
            groupId = jsonObject1.optString("groupId");
            groupName = jsonObject1.optString("groupName");
        }
    }

}
