/*
 * Reads the homework-assignment coin reward from data and copies it into coinCount and coinStatus,
 * so both pairs hold the same values after parse. Without data, all four stay null or 0.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineCoinReceiveInfo extends BaseObject {
    public String coinCount;
    public int coinStatus;



    public String assignHomeworkCoin;
    public int assignHomeworkCoinStatus;

    public OnlineCoinReceiveInfo() {

    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject obj = json.optJSONObject("data");
        if (obj != null) {
            assignHomeworkCoin = obj.optString("assignHomeworkCoin");
            assignHomeworkCoinStatus=obj.optInt("assignHomeworkCoinStatus");
            coinCount = assignHomeworkCoin;
            coinStatus = assignHomeworkCoinStatus;
        }
    }


}
