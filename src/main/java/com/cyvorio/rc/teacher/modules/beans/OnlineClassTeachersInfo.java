/*
 * Maps a data array of teacher entries to TeacherItem objects. Each TeacherItem reads its fields
 * from one JSON entry and takes the display name from userName when that key is present, otherwise
 * from teacherName. parse swaps in a fresh teachers list whenever data is an array, so repeated
 * calls replace the list instead of adding to it. When data is missing, the earlier list is kept.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.database.BaseItem;
import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassTeachersInfo extends BaseObject implements Serializable {
    public List<TeacherItem> teachers = new ArrayList<>();

    public static class TeacherItem extends BaseItem implements Serializable {
        public String teacherId;
        public String name;
        public String headPhoto;
        public String mobile;
        public String sex;
        public int certificateStatus;

        public TeacherItem() {

        }

        /**
         * A null object leaves every field at its default: null strings and certificateStatus 0.
         */
        public TeacherItem(JSONObject object) {
            if (null != object) {
                teacherId = object.optString("teacherId");
                // has() checks only that the key exists, so an entry whose userName is an empty
                // string still wins over teacherName. With neither key, name stays null.
                if (object.has("userName")) {
                    name = object.optString("userName");
                } else if (object.has("teacherName")) {
                    name = object.optString("teacherName");
                }
                headPhoto = object.optString("headPhoto");
                mobile = object.optString("mobile");
                sex = object.optString("sex");
                certificateStatus=object.optInt("certificateStatus");

            }
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONArray array = json.optJSONArray("data");
        if (null != array) {
            teachers = new ArrayList<TeacherItem>();
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object arrives here as null and gives a TeacherItem
                // with all defaults, so the list length always matches the array length.
                teachers.add(new TeacherItem(array.optJSONObject(i)));
            }
        }

    }
}
