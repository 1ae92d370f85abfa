/*
 * Parses recommended homework from the question bank: each object in data.recommendHomeworkList
 * becomes a RecommendHomeworkItem appended to homeworkList in order, and a missing data or list
 * leaves it empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题库推荐作业列表
 */
public class RecommendHomeworkTiKuResult extends BaseObject {
    public ArrayList<RecommendHomeworkItem> homeworkList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("recommendHomeworkList");
        for (int i = 0; list != null && i < list.length(); i++) {
            homeworkList.add(new RecommendHomeworkItem(list.optJSONObject(i)));
        }
    }
}
