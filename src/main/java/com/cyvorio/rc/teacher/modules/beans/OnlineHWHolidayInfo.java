/*
 * Flattens a grouped holiday-homework response into one list: each entry of "data" is a group with
 * a title and a "list" of items, and every item becomes an HWHolidayItem appended to holidayItems
 * in group order. Each HWHolidayItem then builds its own HWHolidayKnowledgeItem list from its
 * nested "list", so parsing runs top-down through three levels. Null entries at any level are
 * skipped.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHWHolidayInfo extends BaseObject {

    public List<HWHolidayItem> holidayItems;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A new list is made on every call, so reparsing replaces earlier items. It stays empty,
        // never null, when "data" is missing.
        holidayItems = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    String title = object.optString("title");
                    JSONArray array = object.optJSONArray("list");
                    if (array != null) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject ob = array.optJSONObject(j);
                            if(ob != null) {
                                // Only the entry at index 0 carries the group title, and later
                                // entries get "". Because the test is on the index, a group whose
                                // entry 0 is not an object has no titled item: list [null, a, b]
                                // yields a and b, both with "".
                                if (j == 0) {
                                    holidayItems.add(new HWHolidayItem(title, ob));
                                } else {
                                    holidayItems.add(new HWHolidayItem("", ob));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static class HWHolidayItem implements Serializable {

        public String groupTitle;
        public String title;
        public long pubTime;
        public String desc;

        public List<HWHolidayKnowledgeItem> knowledgeItems;

        public HWHolidayItem(String title, JSONObject jsonObject) {
            groupTitle = title;
            this.title = jsonObject.optString("title");
            this.pubTime = jsonObject.optLong("pubTime");
            this.desc = jsonObject.optString("desc");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            knowledgeItems = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if(object != null) {
                        knowledgeItems.add(new HWHolidayKnowledgeItem(object));
                    }
                }
            }
        }
    }

    public static class HWHolidayKnowledgeItem {

        public String title;
        public int questionNum;
        public String desc;
        public String icon;

        public HWHolidayKnowledgeItem(JSONObject jsonObject) {
            this.title = jsonObject.optString("title");
            this.questionNum = jsonObject.optInt("questionNum");
            this.desc = jsonObject.optString("desc");
            this.icon = jsonObject.optString("icon");
        }
    }
}
