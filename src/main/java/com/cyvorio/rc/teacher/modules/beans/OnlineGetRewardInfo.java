package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineGetRewardInfo extends BaseObject implements Serializable {
    public int experience;


    /**
     * 老师经验值
     */
    public int teacherExp;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // When data is present it must be an object. teacherExp and experience are 0 when missing.
        if (jsonObject.has("data")) {
            teacherExp = jsonObject.optJSONObject("data").optInt("teacherExp");
            experience = jsonObject.optJSONObject("data").optInt("experience");
        }
    }
}
