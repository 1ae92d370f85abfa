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
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            CityItem school = new CityItem();
            school.parse(list.optJSONObject(i));
            schoolList.add(school);
        }
    }
}
