/*
 * Reads a header image and description plus a list of matches from the data object, one
 * ChMatchItem per entry.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语文——阅读率比赛列表
 */
public class OnlineChMatchListInfo extends BaseObject {

    public String imageUrl;
    public String desc;
    public ArrayList<ChMatchItem> items;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        imageUrl = data.optString("imageUrl");
        desc = data.optString("desc");
        JSONArray array = data.optJSONArray("list");
        // items is created only when the list has entries, so an empty or missing list leaves it
        // null on a new object.
        if (array != null && array.length() > 0) {
            items = new ArrayList<ChMatchItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                ChMatchItem item = new ChMatchItem();
                item.matchId = object.optString("matchId");
                item.matchName = object.optString("matchName");
                item.matchType = object.optInt("matchType");
                // matchType and ssMatchType come from separate keys, matchType and ssmatchType.
                item.ssMatchType = object.optInt("ssmatchType");
                item.areaType = object.optInt("areaType");
                item.startTime = object.optLong("startTime");
                item.endTime = object.optLong("endTime");
                // isNull is true both for a missing key and for JSON null, so either case gives an
                // empty sponsor.
                if (!object.isNull("sponsor")) {
                    item.sponsor = object.optString("sponsor");
                } else {
                    item.sponsor = "";
                }
                items.add(item);
            }
        }
    }

    /**
     * Plain Serializable holder; times are longs that are 0 when missing.
     */
    public static class ChMatchItem implements Serializable {
        public int areaType;

        public String matchId;
        public String matchName;
        public int matchType;
        public int ssMatchType;
        public long startTime;
        public long endTime;
        public String sponsor;
    }
}
