/*
 * Collects class photo addresses: each entry of data.list is read as a string and appended to
 * photoUrls in order, and a missing data or list leaves the list empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级照片地址列表
 */
public class OnlinePhotoUrlInfo extends BaseObject {
    public ArrayList<String> photoUrls = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            photoUrls.add(list.optString(i));
        }
    }
}
