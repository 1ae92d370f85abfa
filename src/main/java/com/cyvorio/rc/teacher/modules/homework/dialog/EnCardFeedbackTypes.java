/*
 * Reads the "data" array of a response into id/name pairs, where each id comes from the entry's
 * "type" key. Entries that are not objects are skipped, and a missing array leaves the list empty.
 * Because optString is used, a missing key yields an empty string rather than an error.
 */
package com.cyvorio.rc.teacher.modules.homework.dialog;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单词卡片可选的反馈类型，"data" 数组中每项是一个类型
 */
public class EnCardFeedbackTypes extends BaseObject implements Serializable {

    /**
     * parse only appends to this list; it is never cleared.
     */
    public List<FeedbackType> types = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                FeedbackType type = new FeedbackType();
                type.id = object.optString("type");
                type.name = object.optString("name");
                types.add(type);
            }
        }
    }

    public static class FeedbackType implements Serializable {
        public String id;
        public String name;
    }
}
