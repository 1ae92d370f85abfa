package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 国家平台某区县的学校列表
 */
public class NationalPlatformSchoolListBean extends BaseObject {
    public ArrayList<CityItem> schoolList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // get-school-list answers the area's schools as an array (the same answer the register
        // page's school list reads): schoolId, schoolName, firstLetter, by which the list groups them
        JSONArray list = json.optJSONArray("data");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject row = list.optJSONObject(i);
            CityItem school = new CityItem();
            school.key = row.optString("schoolId");
            school.name = row.optString("schoolName");
            school.value = school.name;
            school.initial = row.optString("firstLetter");
            school.sortKey = school.initial;
            school.code = school.initial;
            schoolList.add(school);
        }
    }
}
