/*
 * Parses homework items from a reply in either of two shapes: "data" as an object holding a "list"
 * array, or "data" as the array itself. Both branches build one OrialHomeworkBean per array
 * element.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineOrialHomeworkInfo extends BaseObject {
    public List<OrialHomeworkBean> homeworks = new ArrayList<>(0);

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject object = jsonObject.optJSONObject("data");

        if (object != null) {
            JSONArray jsonArray = object.optJSONArray("list");
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element gives null here, and OrialHomeworkBean returns early on
                    // null, so the list still gets an entry with empty fields and matches the
                    // array length.
                    JSONObject dayObject = jsonArray.optJSONObject(i);
                    OrialHomeworkBean bean = new OrialHomeworkBean(dayObject);
                    homeworks.add(bean);
                }
            }
        } else {
            // Reached when "data" is not an object; if it is not an array either, homeworks keeps
            // its prior contents.
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject dayObject = jsonArray.optJSONObject(i);
                    OrialHomeworkBean bean = new OrialHomeworkBean(dayObject);
                    homeworks.add(bean);
                }
            }
        }

    }
}
