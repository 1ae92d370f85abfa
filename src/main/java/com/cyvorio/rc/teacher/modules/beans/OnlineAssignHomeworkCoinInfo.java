/*
 * Reads the coin reward result of assigning homework from "data": a few status flags plus an
 * AssignHomeworkCoinInfo holding its display texts.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 布置作业金币得金币信息
 */
public class OnlineAssignHomeworkCoinInfo extends BaseObject {
    public int coinStatus;
    public int status;


    public int popToast;

    public AssignHomeworkCoinInfo coinInfo;

    @Override
    public void parse(JSONObject optJSONObject) {
        super.parse(optJSONObject);
        if (optJSONObject.has("data")) {
            JSONObject jsonObject = optJSONObject.optJSONObject("data");
            // If "data" is present but is not an object, every field keeps its default and
            // coinInfo stays null.
            if (jsonObject == null) {
                return;
            }
            popToast = jsonObject.optInt("popToast");
            coinStatus = jsonObject.optInt("coinStatus");
            status = jsonObject.optInt("status");
            JSONObject object = jsonObject.optJSONObject("coinInfo");
            // coinInfo is always created once "data" is an object. If there is no "coinInfo"
            // object, its fields stay null.
            coinInfo = new AssignHomeworkCoinInfo(object);
        }
    }

    public class AssignHomeworkCoinInfo implements Serializable {

        public String title;
        public String desc;
        public String coin;
        public String dateDesc;

        public AssignHomeworkCoinInfo(JSONObject jsonObject) {
            if (jsonObject != null) {
                title = jsonObject.optString("title");
                desc = jsonObject.optString("desc");
                coin = jsonObject.optString("coin");
                dateDesc = jsonObject.optString("dateDesc");
            }
        }
    }

}
