/*
 * Reads an assistant-account response: the code and message first, then the account and service
 * fields from "data" when that object is present.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineWeChatAssistInfo extends BaseObject {
    public boolean showService;
    public String wechatNumber;
    public String serviceName;
    public String headPhotoUrl;

    public boolean hasData;
    public String wechatAccountId;
    public String nickname;
    public String alias;
    public String avatar;
    public String acceptTodayFull;
    public String dayMaxCount;
    public String createTime;
    public String updateTime;
    public String status;
    public int statusCode;
    public String message;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Read before "data", so the code and message are set even when no data follows.
        statusCode = json.optInt("code");
        message = json.optString("msg");
        JSONObject jsonObject = json.optJSONObject("data");
        // A missing or non-object "data" sets hasData to false and returns without clearing fields
        // set by an earlier parse.
        if (jsonObject == null) {
            hasData = false;
            return;
        }
        hasData = true;
        wechatAccountId = jsonObject.optString("wechatAccountId");
        nickname = jsonObject.optString("nickname");
        alias = jsonObject.optString("alias");
        avatar = jsonObject.optString("avatar");
        acceptTodayFull = jsonObject.optString("acceptTodayFull");
        dayMaxCount = jsonObject.optString("dayMaxCount");
        createTime = jsonObject.optString("createTime");
        updateTime = jsonObject.optString("updateTime");
        status = jsonObject.optString("status");
        showService = jsonObject.optBoolean("showService");
        wechatNumber = jsonObject.optString("wechatNumber");
        serviceName = jsonObject.optString("serviceName");
        headPhotoUrl = jsonObject.optString("headPhotoUrl");
    }

}
