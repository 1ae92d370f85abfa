/*
 * Copies school and experience fields from a response's "data" object after the inherited parse. A
 * missing "data" object leaves all six fields unchanged, and missing keys become empty strings or
 * 0.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class NationalPlatformPostSchoolBean extends BaseObject {
    public int experience;
    public String schoolName;
    public String schoolAddress;


    public String orgName;
    public String addressName;
    public int teacherExp;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }

        orgName = object.optString("orgName");
        addressName = object.optString("addressName");
        teacherExp = object.optInt("teacherExp");
        experience = object.optInt("experience");
        schoolName = object.optString("schoolName");
        schoolAddress = object.optString("schoolAddress");
    }


}
