/*
 * Reads a list of match entries, plus an image URL and descriptions, from the "data" object of a
 * response. The base class parse runs first, then each element of "data.list" is copied field by
 * field into a SusuanMatchItem held in matchItems.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SusuanMatchesInfo extends BaseObject {
    public ArrayList<SusuanMatchItem> items = new ArrayList<>();
    public String descImage;


    public String imageUrl;
    public String desc;

    public ArrayList<SusuanMatchItem> matchItems;

    @Override
    public void parse(JSONObject jsonObject) {
        // The base parse runs first, before the early return, so the fields kept by BaseObject are
        // set even when "data" is absent.
        super.parse(jsonObject);
        // Without a "data" object, parse returns at once and leaves every field here as it was,
        // which is null on a fresh instance.
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        imageUrl = dataObj.optString("imageUrl");
        desc = dataObj.optString("desc");
        descImage = dataObj.optString("descImage");

        JSONArray listArray = dataObj.optJSONArray("list");
        if (listArray != null && listArray.length() > 0) {
            // A new list is created only when "list" has at least one element. With a missing or
            // empty array, matchItems keeps its previous value, which is null on a fresh instance.
            matchItems = new ArrayList<SusuanMatchItem>();
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject matchItemObject = listArray.optJSONObject(i);
                SusuanMatchItem matchItem = new SusuanMatchItem();
                matchItem.matchId = matchItemObject.optString("matchId");
                matchItem.matchName = matchItemObject.optString("matchName");
                matchItem.matchType = matchItemObject.optInt("matchType");
                matchItem.ssmatchType = matchItemObject.optInt("ssmatchType");
                matchItem.areaType = matchItemObject.optInt("areaType");
                // Missing times read as 0 through optLong.
                matchItem.startTime = matchItemObject.optLong("startTime");
                matchItem.endTime = matchItemObject.optLong("endTime");
                matchItem.sponsor = matchItemObject.optString("sponsor");
                matchItems.add(matchItem);
            }
        }
    }


    /**
     * Plain holder for one match, filled only by the loop in parse.
     */
    public static class SusuanMatchItem implements Serializable {
        public int areaType;

        public String matchId;
        public String matchName;
        public int matchType;
        public int ssmatchType;
        public long startTime;
        public long endTime;
        public String sponsor;
    }
}
