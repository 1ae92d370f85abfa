/*
 * Parses the live course list response. After the base class handles the envelope, it reads the
 * "data" object for the school VIP flag, a coin count and two arrays of course entries. Each array
 * element becomes a LiveCourseListItem.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播课程列表信息
 */
public class OnlineLiveCourseListInfo extends BaseObject {
    public List<LiveCourseListItem> bannerList;
    public List<LiveCourseListItem> historyList;
    public boolean isSchoolVip;
    public int coin;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        json = json.optJSONObject("data");
        // Without a "data" object, both lists stay null and the flag and the coin count keep their
        // defaults.
        if (json == null) {
            return;
        }
        isSchoolVip = json.optInt("isSchoolVip") == 1;
        coin = json.optInt("coin");
        JSONArray bannerArray = json.optJSONArray("bannerList");
        // A missing array leaves its list null, while an empty array gives an empty list, so
        // callers can tell the two apart. An element that is not an object reaches
        // LiveCourseListItem as null and yields an entry with unset fields.
        if (bannerArray != null) {
            bannerList = new ArrayList<>();
            for (int i = 0; i < bannerArray.length(); i++) {
                JSONObject object = bannerArray.optJSONObject(i);
                LiveCourseListItem item = new LiveCourseListItem(object);
                bannerList.add(item);
            }
        }
        JSONArray historyArray = json.optJSONArray("historyList");
        if (historyArray != null) {
            historyList = new ArrayList<>();
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject object = historyArray.optJSONObject(i);
                LiveCourseListItem item = new LiveCourseListItem(object);
                historyList.add(item);
            }
        }
    }
}
