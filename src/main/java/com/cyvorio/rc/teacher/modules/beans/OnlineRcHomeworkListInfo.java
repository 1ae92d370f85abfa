/*
 * Parses a response's data object into a list of recommended homework items, each built by
 * RecommendHomeworkItem from one array element.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineRcHomeworkListInfo extends BaseObject {
    public ArrayList<String> homeworkList = new ArrayList<>();

    public List<BaseRecommendHomeworkInfo> recommendHomeworks;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")) {
            // The list is created as soon as a data key exists, before its type is checked, so it
            // is empty rather than null when data is not an object or has no items; it is null
            // only when the key is absent.
            recommendHomeworks = new ArrayList<>();
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj == null) {
                return;
            }
            if (dataObj.has("recommendHomeworkList")) {
                JSONArray dataArray = dataObj.optJSONArray("recommendHomeworkList");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        try {
                            // getJSONObject throws for a non-object element; the catch skips just
                            // that element and the loop goes on.
                            RecommendHomeworkItem recommendHomeworkInfo = new RecommendHomeworkItem(dataArray.getJSONObject(i));
                            recommendHomeworks.add(recommendHomeworkInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
