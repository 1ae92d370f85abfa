/*
 * Reads the homework coin reward settings from data: several flags, counts and messages, plus the
 * classes where coins can be used, stored as two lists aligned by index. Parsing stops when
 * isAvailable() is false or data is missing, and the fields then keep their defaults.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRewardCoinInfo extends BaseObject implements Serializable {
    public boolean canReward;
    public boolean isShow;
    public String disableTip;
    public int coinCount;

    public boolean homeworkCoinFlag; // 作业平台是否启用作业币
    public boolean coinAvailable;
    public int coinAvailableCount;
    public ArrayList<String> classIds;
    public ArrayList<String> classNames;
    public String errorMsg;
    public int errorCode;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // This check comes after super.parse, so the base parse always runs first.
        if (!isAvailable()) return;
        JSONObject data = json.optJSONObject("data");
        if (data == null) return;
        // optBoolean gives false and optInt gives 0 for absent keys, so a sparse data object
        // leaves rewards off and counts at zero.
        this.homeworkCoinFlag = data.optBoolean("homeworkCoinFlag");
        this.coinAvailable = data.optBoolean("coinAvailable");
        this.coinAvailableCount = data.optInt("coinAvailableCount");
        // errorMsg and errorCode here are read from inside data.
        this.errorMsg = data.optString("errorMsg");
        this.errorCode = data.optInt("errorCode");
        canReward = data.optBoolean("canReward");
        isShow = data.optBoolean("isShow");
        disableTip = data.optString("disableTip");
        coinCount = data.optInt("coinCount");
        JSONArray availableClassList = data.optJSONArray("availableClassList");
        // classIds and classNames stay null when the list is absent. Otherwise classIds.get(i) and
        // classNames.get(i) describe the same class.
        if (availableClassList != null) {
            this.classIds = new ArrayList<String>(availableClassList.length());
            this.classNames = new ArrayList<String>(availableClassList.length());
            for (int i = 0; i < availableClassList.length(); i++) {
                JSONObject object = availableClassList.optJSONObject(i);
                classIds.add(object.optString("classId"));
                classNames.add(object.optString("className"));
            }
        }
    }
}
