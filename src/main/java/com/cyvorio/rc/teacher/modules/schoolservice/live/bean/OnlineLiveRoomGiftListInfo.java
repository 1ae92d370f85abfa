/*
 * Parses the gift list response for a live room. It reads the coin total, the teacher name and an
 * array of coin amounts, and wraps each amount in a GiftItem that also carries a selection flag.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播页-礼物列表信息
 */
public class OnlineLiveRoomGiftListInfo extends BaseObject {
    public List<GiftItem> rewardList;
    public int coinTotal;
    public String teacherName;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        json = json.optJSONObject("data");
        if (json == null) {
            return;
        }
        coinTotal = json.optInt("coinTotal");
        teacherName = json.optString("teacherName");
        JSONArray rewardArray = json.optJSONArray("rewardList");
        // Unlike the lists in the other beans, an empty array also leaves rewardList null, so
        // callers get null for both a missing and an empty list. Elements that are not numbers
        // become 0 through optInt.
        if (rewardArray != null && rewardArray.length() > 0) {
            rewardList = new ArrayList<>();
            for (int i = 0; i < rewardArray.length(); i++) {
                int amount = rewardArray.optInt(i);
                GiftItem item = new GiftItem(amount);
                rewardList.add(item);
            }
        }
    }

    /**
     * selected starts false; nothing in this class sets it.
     */
    public static class GiftItem {
        public int coins;
        public boolean selected;

        public GiftItem(int coins) {
            this.coins = coins;
        }
    }
}
