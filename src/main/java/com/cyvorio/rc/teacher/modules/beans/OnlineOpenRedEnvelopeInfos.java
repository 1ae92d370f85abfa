/*
 * Parses the result of opening a red envelope: the envelope's details and one RedEnvelopeInfo for
 * each claim record.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拆红包结果：红包信息和领取记录
 */
public class OnlineOpenRedEnvelopeInfos extends BaseObject {
    public String detailInfo;
    public String title;
    public String headPhoto;
    public String coins;
    public int receivedCount;
    public ArrayList<RedEnvelopeInfo> records = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // With no data object, every string stays null and the counts stay 0.
        if (data == null) {
            return;
        }
        detailInfo = data.optString("detailInfo");
        title = data.optString("title");
        headPhoto = data.optString("headPhoto");
        coins = data.optString("coins");
        // Taken from the response as given, not counted from the records list.
        receivedCount = data.optInt("receivedCount");
        JSONArray list = data.optJSONArray("records");
        for (int i = 0; list != null && i < list.length(); i++) {
            records.add(new RedEnvelopeInfo(list.optJSONObject(i)));
        }
    }

    public static class RedEnvelopeInfo implements Serializable {
        public String headPhoto;
        public String userName;
        public long openTime;// 秒
        public String coins;
        public int winner;// 1：手气最佳

        public RedEnvelopeInfo(JSONObject json) {
            headPhoto = json.optString("headPhoto");
            userName = json.optString("userName");
            // A missing time reads as 0.
            openTime = json.optLong("openTime");
            coins = json.optString("coins");
            winner = json.optInt("winner");
        }
    }
}
