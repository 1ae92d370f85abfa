/*
 * Parses the campaign list response: gold count, shop address and one CampaignInfo for each entry
 * of data.list.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动列表：金币数、商城地址和各个活动
 */
public class OnlineCampaignInfo extends BaseObject {
    public ArrayList<CampaignInfo> campaignList = new ArrayList<>();
    public String goldCount;
    public String shopUrl;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // With no data object, every field keeps its initial value and the list stays empty.
        if (data == null) {
            return;
        }
        goldCount = data.optString("goldCount");
        shopUrl = data.optString("shopUrl");
        JSONArray list = data.optJSONArray("list");
        // A missing list leaves campaignList empty; each call to parse appends without clearing
        // earlier entries.
        for (int i = 0; list != null && i < list.length(); i++) {
            campaignList.add(new CampaignInfo(list.optJSONObject(i)));
        }
    }

    /**
     * Built straight from one JSON entry; missing strings become empty and missing numbers become
     * 0.
     */
    public static class CampaignInfo implements Serializable {
        public boolean visible;
        public String imageUrl;
        public String title;
        public String content;
        public int status;// 1：进行中，2：已结束
        public int joinCount;
        public String headPhoto1;
        public String headPhoto2;
        public String headPhoto3;
        public int type;
        public String url;
        public String activityId;

        public CampaignInfo(JSONObject json) {
            // A missing "visible" key counts as visible; only an explicit value other than 1 hides
            // the campaign.
            visible = json.optInt("visible", 1) == 1;
            imageUrl = json.optString("imageUrl");
            title = json.optString("title");
            content = json.optString("content");
            status = json.optInt("status");
            joinCount = json.optInt("joinCount");
            JSONArray photos = json.optJSONArray("headPhotos");
            // Takes at most the first three photos. When the array is shorter, the rest become
            // empty strings; when it is missing, all three stay null.
            if (photos != null) {
                headPhoto1 = photos.optString(0);
                headPhoto2 = photos.optString(1);
                headPhoto3 = photos.optString(2);
            }
            type = json.optInt("type");
            url = json.optString("url");
            activityId = json.optString("activityId");
        }
    }
}
