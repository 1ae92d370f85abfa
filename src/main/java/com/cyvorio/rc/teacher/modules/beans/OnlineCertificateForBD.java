/*
 * Reads teacherExp and experience from the data object, each defaulting to 0 when its key is
 * missing; without a data key both keep their previous values.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineCertificateForBD extends BaseObject implements Serializable{
    public int experience;


    public int teacherExp;//结业证书所需经验值

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")){
            JSONObject obj = jsonObject.optJSONObject("data");
            teacherExp = obj.optInt("teacherExp");
            experience = obj.optInt("experience");
        }
    }
}
