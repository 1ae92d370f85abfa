/*
 * Parses level and experience records from data.list into LevelInfo objects, which can be sorted
 * newest first.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 等级和经验值记录。levelInfos 和 levelList 是同一个列表，分别供经验值记录页和等级页使用。
 */
public class OnlineLevels extends BaseObject {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Equal to TYPE_TITLE (0), so a date header and a title cannot be told apart by itemType.
     */
    public static final int TYPE_DATE_HEADER = TYPE_TITLE;
    public static final int STYLE_ODD = 0;
    public static final int STYLE_EVEN = 1;

    public List<LevelInfo> levelInfos = new ArrayList<>();
    /**
     * Both fields point to the same list object: an add through either shows in both, but
     * reassigning one field breaks the link.
     */
    public List<LevelInfo> levelList = levelInfos;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            levelInfos.add(new LevelInfo(list.optJSONObject(i)));
        }
    }

    public static class LevelInfo implements Serializable, Comparable<LevelInfo> {
        public String date;// 秒
        public int styleType;
        /**
         * Entries parsed from JSON are always items; titles or headers must be built with the
         * empty constructor and have their type set.
         */
        public int itemType = TYPE_ITEM;
        public String name;
        public String expValue;
        public String levelName;
        public String levelValue;

        public LevelInfo() {
        }

        public LevelInfo(JSONObject json) {
            date = json.optString("date");
            name = json.optString("name");
            expValue = json.optString("expValue");
            levelName = json.optString("levelName");
            levelValue = json.optString("levelValue");
        }

        /**
         * 新的记录在前
         */
        @Override
        public int compareTo(LevelInfo other) {
            // Compares the other date with this one to sort in descending order. Dates must hold
            // decimal numbers: a missing date reads as an empty string, and Long.parseLong throws
            // on it.
            return Long.compare(Long.parseLong(other.date), Long.parseLong(date));
        }
    }
}
