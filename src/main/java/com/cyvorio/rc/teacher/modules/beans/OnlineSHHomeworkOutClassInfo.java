/*
 * Parses an out-of-class homework summary: total, type, finish and coin from data, plus one
 * SHHLevel for each entry of levelList, kept in order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSHHomeworkOutClassInfo extends BaseObject implements Serializable {

    public List<SHHLevel> levels;
    public int total, type, finish, coin;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // levels is replaced with an empty list before anything else, so it is non-null after any
        // parse, even when data is missing. The int fields then keep their earlier values.
        levels = new ArrayList<SHHLevel>();
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            total = jsonObject.optInt("total");
            type = jsonObject.optInt("type");
            finish = jsonObject.optInt("finish");
            coin = jsonObject.optInt("coin");

            JSONArray arr = jsonObject.optJSONArray("levelList");
            if (arr != null)
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject levelJson = arr.optJSONObject(i);
                    // Null entries are skipped, so levels can be shorter than levelList.
                    if (levelJson != null)
                        levels.add(new SHHLevel(levelJson));
                }
        }
    }

    public static class SHHLevel implements Serializable {
        public int level, coin, status, homeworkMode;
        public String homeworkId;

        /**
         * Absent keys give 0 for the int fields and an empty string for homeworkId.
         */
        public SHHLevel(JSONObject json) {
            level = json.optInt("level");
            coin = json.optInt("coin");
            status = json.optInt("status");
            homeworkId = json.optString("homeworkId");
            homeworkMode = json.optInt("homeworkMode");
        }
    }
}
