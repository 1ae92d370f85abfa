/*
 * Flattens the unit-and-lesson tree in the response's data array into one list of
 * TextSelectKeXueBean rows. A unit with lessons becomes one expandable row per lesson, and each
 * row repeats the unit's id and name. A unit without lessons becomes a single non-expandable row.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineSelectLession extends BaseObject {
    public List<TextSelectKeXueBean> lessons = new ArrayList<>(0);

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        JSONArray lessonArray = jsonObj.optJSONArray("data");
        if (null != lessonArray) {
            int length = lessonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject unit = lessonArray.optJSONObject(i);
                JSONArray unitCourse = unit.optJSONArray("unitCourse");
                // Example: unit 5 with lessons 11, 12 and 13 gives three rows, each with unitId 5
                // and courseIds 11 to 13, and first is true only on lesson 11. A unit whose
                // unitCourse is missing or empty gives one row whose courseId stays -1.
                if (null != unitCourse && unitCourse.length() > 0) {
                    int length1 = unitCourse.length();
                    //加一级
                    int unitId = unit.optInt("id");
                    String unitName = unit.optString("unitName");
                    for (int i1 = 0; i1 < length1; i1++) {
                        JSONObject json = unitCourse.optJSONObject(i1);
                        int courseId = json.optInt("id");
                        String courseName = json.optString("courseName");
                        TextSelectKeXueBean textSelectKeXueBean = new TextSelectKeXueBean(unitId, unitName, true, courseId, courseName, i1 == 0);
                        lessons.add(textSelectKeXueBean);
                    }
                } else {
                    //加一级
                    int unitId = unit.optInt("id");
                    String unitName = unit.optString("unitName");
                    TextSelectKeXueBean textSelectBean = new TextSelectKeXueBean(unitId, unitName, false);
                    lessons.add(textSelectBean);
                }

            }
        }

    }
}
