/*
 * Parses the reply to a gift request and keeps only the "myCoin" value from "data", as a string;
 * it stays null when "data" is missing.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 直播页-打赏请求返回详细信息
 */
public class OnlineSendGiftInfo extends BaseObject{
    public String myCoin;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        json = json.optJSONObject("data");
        if (json == null) {
            return;
        }
        myCoin = json.optString("myCoin");
    }
}
