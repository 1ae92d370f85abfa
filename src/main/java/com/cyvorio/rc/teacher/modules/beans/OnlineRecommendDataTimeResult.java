/*
 * Reads a single dataTime string from the response's data object, leaving it null when data is
 * missing and empty when only the key is.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineRecommendDataTimeResult extends BaseObject {

    public String dataTime;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            dataTime = dataObj.optString("dataTime");
        }
    }
}
