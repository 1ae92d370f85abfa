/*
 * Adds a second reader list, readers, to the base notice-detail parse. It is built from the
 * readList array of the same data object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 公告详情
 */
public class OnlineNoticeDetailInfo extends OnlineNoticeDetailInfoBase {

    public ArrayList<Reader> readers = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        // Runs before the readList loop, so the base fields and the readList built from unReadList
        // are set first.
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray jsonArray = data.optJSONArray("readList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                Reader reader = new Reader(jsonArray.optJSONObject(i));
                readers.add(reader);
            }
        }
    }

}
