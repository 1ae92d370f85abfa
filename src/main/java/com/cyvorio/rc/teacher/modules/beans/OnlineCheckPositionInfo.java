/*
 * Reads state from the data object, setting it to 0 when data is missing or not an object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineCheckPositionInfo extends BaseObject {

    public int state;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject jo = jsonObject.optJSONObject("data");
        state = jo == null ? 0 : jo.optInt("state");
    }

}
