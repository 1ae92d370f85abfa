/*
 * Parses which classes have props. data is a JSON array, and when isAvailable() is true each entry
 * becomes a ClassItem with only classId and isProp set, both kept as strings. items stays null
 * when isAvailable() is false, and each available parse replaces it with a new list.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级道具
 */
public class OnlineClassPropInfo extends BaseObject {
    public List<ClassItem> items;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        if (isAvailable()) {
            JSONArray jsonArray = jsonResult.optJSONArray("data");
            items = new ArrayList<ClassItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ClassItem classItem = new ClassItem();
                JSONObject json = jsonArray.optJSONObject(i);
                String classId = json.optString("classId");
                String isProp = json.optString("isProp");
                classItem.classId = classId;
                classItem.isProp = isProp;
                items.add(classItem);
            }
        }
    }
}
