/*
 * Parses the list of courses others are listening to: after the base parse, each element of
 * data.list becomes a BukeHomeInfo.CatePeople in peopleList.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大家都在听的课程：data.list
 */
public class BukePeopleListenListInfo extends BaseObject implements Serializable {
    public List<BukeHomeInfo.CatePeople> peopleList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        // Without data or data.list the list stays empty and no error is raised.
        JSONArray array = data == null ? null : data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries are appended in response order; a non-object element reaches the
                // CatePeople constructor as null.
                peopleList.add(new BukeHomeInfo.CatePeople(array.optJSONObject(i)));
            }
        }
    }
}
