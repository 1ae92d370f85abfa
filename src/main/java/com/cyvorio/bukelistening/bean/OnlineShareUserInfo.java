/*
 * Parses the students a course can be given to: after the base parse, each element of data.list
 * becomes an OnlinePlayPageInfo.Student in students.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可以赠送课程的学生：data.list
 */
public class OnlineShareUserInfo extends BaseObject implements Serializable {
    public List<OnlinePlayPageInfo.Student> students = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        // A missing data object or list leaves students empty instead of raising an error.
        JSONArray array = data == null ? null : data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries are appended in response order, so a second parse keeps the earlier
                // ones; a non-object element is passed as null.
                students.add(new OnlinePlayPageInfo.Student(array.optJSONObject(i)));
            }
        }
    }
}
