/*
 * Parses a listening rank response into the current user's own entry plus the ordered ranked
 * entries, both held as RankInfo.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListInfo extends BaseObject implements Serializable {

    public RankInfo userInfo;
    public List<RankInfo> rankList = new ArrayList<RankInfo>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        // userInfo is built even when "userInfo" is absent. In that case RankInfo keeps null
        // strings and zero ints, so userInfo itself is never null once data exists.
        userInfo = new RankInfo(data.optJSONObject("userInfo"));
        JSONArray array = data.optJSONArray("rankList");
        // A missing or empty rankList leaves the list empty.
        if (array == null || array.length() == 0) {
            return;
        }
        // Entries keep their array order. A non-object entry still adds a RankInfo with every
        // field at its default.
        for (int i = 0, count = array.length(); i < count; i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            RankInfo rankInfo = new RankInfo(jsonObject);
            rankList.add(rankInfo);
        }

    }



    /**
     * One ranked user. rank, userRank and prizeCount are kept as strings as received, while
     * listenTime and isPrized are ints. A null object leaves every field at its default.
     */
    public static class RankInfo implements Serializable {
        public String userName;
        public String headPhoto;
        public String userId;
        public int listenTime;
        public String rank;
        public String rankMessage;
        public String userRank;
        public String prizeCount;
        public int isPrized;

        public RankInfo(JSONObject object) {
            if (object == null) {
                return;
            }
            userName = object.optString("userName");
            headPhoto = object.optString("headPhoto");
            userId = object.optString("userId");
            listenTime = object.optInt("listenTime");
            rank = object.optString("rank");
            rankMessage = object.optString("rankMessage");
            userRank = object.optString("userRank");
            prizeCount = object.optString("prizeCount");
            isPrized = object.optInt("isPrized");
        }
    }
}
