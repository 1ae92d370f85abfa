/*
 * Reads the school name a user entered and a list of matching schools from a response's "data"
 * object after the inherited parse. Each object in "matchSchoolList" becomes a RecommendSchool
 * that starts unselected, and non-object entries are skipped.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NationalPlatformMatchSchoolBean extends BaseObject {


    public String schoolName;  //当前用户录入的学校名称
    public ArrayList<RecommendSchool> recommendSchools = new ArrayList<>();


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }

        schoolName = object.optString("schoolName");

        JSONArray recommendSchoolArray = object.optJSONArray("matchSchoolList");
        if (recommendSchoolArray != null && recommendSchoolArray.length() > 0) {
            // Schools are appended to the list created with the object, which this method does not
            // clear. A missing or empty array adds nothing.
            for (int i = 0; i < recommendSchoolArray.length(); i++) {
                JSONObject recommendSchoolObject = recommendSchoolArray.optJSONObject(i);
                if (recommendSchoolObject != null) {
                    RecommendSchool school = new RecommendSchool();
                    school.orgName = recommendSchoolObject.optString("orgName");
                    school.orgId = recommendSchoolObject.optString("orgId");
                    school.address = recommendSchoolObject.optString("address");
                    school.selected = false;
                    recommendSchools.add(school);
                }
            }
        }

    }


    /**
     * Plain holder for one suggested school. selected is set to false at parse time and is
     * otherwise left to the caller.
     */
    public static class RecommendSchool {
        public String orgName;

        public String orgId;

        public String address;

        public boolean selected;

    }


}
