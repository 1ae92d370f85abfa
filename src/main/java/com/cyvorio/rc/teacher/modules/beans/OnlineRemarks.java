/*
 * Reads the teacher's remark names for students: each object in data.list is passed to a
 * RemarksItem constructor and kept in order in remarks, and without data or list the result stays
 * empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.RemarksItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师给学生的备注名列表
 */
public class OnlineRemarks extends BaseObject {
    public ArrayList<RemarksItem> remarks = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            remarks.add(new RemarksItem(list.optJSONObject(i)));
        }
    }
}
