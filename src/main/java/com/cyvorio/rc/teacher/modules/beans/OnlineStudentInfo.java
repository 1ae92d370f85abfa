/*
 * Reads the "list" array under "data" into students, one StudentItem per object element, each
 * filled by StudentItem.fillFromJson.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineStudentInfo extends BaseObject implements Serializable {
    public List<StudentItem> students;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray jsonArray = data.optJSONArray("list");
        // students stays null when "data" or "list" is absent, and becomes an empty list when
        // "list" is present but empty. Elements that are not objects are skipped, and each parse
        // replaces the whole list.
        if (jsonArray != null) {
            students = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject studentJson = jsonArray.optJSONObject(i);
                if (studentJson != null) {
                    StudentItem student = new StudentItem();
                    student.fillFromJson(studentJson);//从json转成成员变量
                    students.add(student);
                }
            }
        }
    }
}
