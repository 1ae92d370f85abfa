/*
 * Wraps the recommend page's banner array as one list entry: each banner object becomes an
 * ActivitesItem, and getType reports the fixed type 100 for it.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 推荐页顶部的轮播图，每页是一个活动
 */
public class RecommendBannerItemInfo extends BaseRecommendHomeworkInfo {
    public ArrayList<ActivitesItem> activities = new ArrayList<>();

    public RecommendBannerItemInfo(JSONArray bannerArray) {
        for (int i = 0; bannerArray != null && i < bannerArray.length(); i++) {
            activities.add(new ActivitesItem(bannerArray.optJSONObject(i)));
        }
    }

    @Override
    public int getType() {
        return 100;
    }
}
