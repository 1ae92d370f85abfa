/*
 * Parses a notice message list response into share and binding fields from the data object, plus
 * one NoticeMessageBean per entry of its list array. With no data object only the base parse runs
 * and every field keeps its initial value.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知消息
 */
public class OnlineNoticeMessageListInfo extends BaseObject {
    public int bindStatus;
    public ArrayList<String> messageList = new ArrayList<>();
    public String unbindParentCount;
    public String shareTitle;
    public String shareContent;
    public String shareUrl;


    /**
     * Filled by parse, which appends and never clears, so a second parse adds to the earlier
     * entries.
     */
    public List<NoticeMessageBean> messages = new ArrayList<NoticeMessageBean>(0);
    public String inviteUrl;
    public String shareHeading;
    public String shareSubheading;
    public int routeType;
    public String unBindNum;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            JSONArray jsonArray = data.optJSONArray("list");
            inviteUrl = data.optString("inviteUrl");
            shareHeading = data.optString("shareHeading");
            shareSubheading = data.optString("shareSubheading");
            routeType = data.optInt("routeType");
            // unBindNum and unbindParentCount are kept as strings, so a numeric value arrives as
            // its text form.
            unBindNum = data.optString("unBindNum");
            bindStatus = data.optInt("bindStatus");
            unbindParentCount = data.optString("unbindParentCount");
            shareTitle = data.optString("shareTitle");
            shareContent = data.optString("shareContent");
            shareUrl = data.optString("shareUrl");
            // The list is fetched before the scalar fields but walked after them; a missing or
            // non-array list leaves messages empty.
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    NoticeMessageBean messageBean = new NoticeMessageBean(object);
                    messages.add(messageBean);
                }
            }
        }
    }
}
