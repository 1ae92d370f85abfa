/*
 * Parses a match list answer. From the "data" object it reads a banner image, a description and a
 * list of EnMatchItem entries, each filled field by field from one element of "list".
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于封装英语比赛信息
 */
public class EnMatchesInfo extends BaseObject {

    public String imageUrl;
    public String desc;
    public ArrayList<EnMatchItem> matches;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        jsonObject = jsonObject.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        this.imageUrl = jsonObject.optString("imageUrl");
        this.desc = jsonObject.optString("desc");
        JSONArray array = jsonObject.optJSONArray("list");
        // matches is created only when "list" has at least one element, so it stays null when the
        // list is empty or missing.
        if (array != null && array.length() > 0) {
            this.matches = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                EnMatchItem item = new EnMatchItem();
                item.matchId = object.optString("matchId");
                item.matchName = object.optString("matchName");
                item.matchType = object.optInt("matchType");
                item.startTime = object.optLong("startTime");
                item.endTime = object.optLong("endTime");
                // The key is read as spelled, "ssmatchType" with a lowercase m, which differs from
                // the field's casing.
                item.ssMatchType = object.optInt("ssmatchType");
                item.areaType = object.optInt("areaType");
                item.sponsor = object.optString("sponsor");
                // On Android, optString turns a JSON null into the text "null", so that text is
                // mapped back to an empty string.
                if("null".equals(item.sponsor)){
                    item.sponsor = "";
                }
                this.matches.add(item);
            }
        }
    }

    public static class EnMatchItem implements Serializable {
        public int areaType;

        public String matchId;
        public String matchName;
        public int matchType;
        public long startTime;
        public long endTime;
        public String sponsor;
        public int ssMatchType;
    }

}
