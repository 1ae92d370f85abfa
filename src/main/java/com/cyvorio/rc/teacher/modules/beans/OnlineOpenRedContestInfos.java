/*
 * Parses a contest prize response into activity, user, coin, prize and state fields from the data
 * object, plus recordId from an optional prizeRecord object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineOpenRedContestInfos extends BaseObject implements Serializable {
    public int activityPrizeId;
    public int activityId;
    public int userId;
    public int coin;
    public int prizeId;
    public int state;
    /**
     * Times are kept as strings here, unlike the long timestamps of the notice beans.
     */
    public String startTime;
    public String endTime;
    public int recordId;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            // getJSONObject throws when data is missing or not an object; the catch then leaves
            // every field at its default.
            JSONObject jsonInfo = jsonObject.getJSONObject("data");
            activityPrizeId = jsonInfo.optInt("activityPrizeId");
            activityId = jsonInfo.optInt("activityId");
            userId = jsonInfo.optInt("userId");
            coin = jsonInfo.optInt("coin");
            prizeId = jsonInfo.optInt("prizeId");
            state = jsonInfo.optInt("state");
            startTime = jsonInfo.optString("startTime");
            endTime = jsonInfo.optString("endTime");
            // recordId stays 0 unless prizeRecord is present and is an object.
            if (jsonInfo.has("prizeRecord")) {
                JSONObject jsonObject1 = jsonInfo.optJSONObject("prizeRecord");
                if (jsonObject1 != null) {
                    recordId = jsonObject1.optInt("recordId");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
