package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.ai.bean.OnlineAIHomeworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps an OnlineAIHomeworkInfo filled from the response's data array.
 */
public class OnlineAIMockInfo extends BaseObject {

    public OnlineAIHomeworkInfo homeworkInfo = new OnlineAIHomeworkInfo();

    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);

        JSONArray optJSONArray = jSONObject.optJSONArray("data");
        if (optJSONArray != null) {
            homeworkInfo.parseNoteList(optJSONArray);
            // timestamp is set to the parse time in milliseconds, and only when "data" is an
            // array.
            homeworkInfo.timestamp = String.valueOf(System.currentTimeMillis());
            // a preview has no homework: its time of making keeps its progress apart from other previews'
            homeworkInfo.homeworkId = homeworkInfo.timestamp;
        }
    }
}
