/*
 * Turns a JSON response into LiveMessage objects held in messageList, one per entry of the "data"
 * array, in array order.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间的历史消息, "data" 为消息数组, 按时间先后
 */
public class OnlineLiveMessageListInfo extends BaseObject {
    public List<LiveMessage> messageList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("data");
        // A missing or non-array "data" leaves the list empty. parse appends without clearing, so
        // parsing twice into one object keeps both sets of messages.
        for (int i = 0; array != null && i < array.length(); i++) {
            messageList.add(new LiveMessage(array.optJSONObject(i)));
        }
    }
}
