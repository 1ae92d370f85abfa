/*
 * Parses a reading-ability response after super.parse has handled the whole response. Under
 * data.abilityRadar it builds a ChAbilityStudentInfo from studentInfo, and it builds one RadarInfo
 * per element of dimensionDetail, kept in array order.
 */
package com.cyvorio.chmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChStudentReadAbilityInfo extends BaseObject {
    public ChAbilityStudentInfo studentInfo;
    /**
     * Created once per object and never cleared by parse, so parsing twice into the same instance
     * appends a second set of dimensions after the first.
     */
    public List<RadarInfo> dimensions = new ArrayList<>();
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject.has("data")) {
            JSONObject obj = jsonObject.optJSONObject("data");
            if (obj.has("abilityRadar")) {
                JSONObject object = obj.optJSONObject("abilityRadar");
                if (object.has("studentInfo")) {
                    studentInfo = new ChAbilityStudentInfo(object.optJSONObject("studentInfo"));
                }
                if (object.has("dimensionDetail")) {
                    JSONArray array = object.optJSONArray("dimensionDetail");
                    for (int i = 0; i < array.length(); i++) {
                        dimensions.add(new RadarInfo(array.optJSONObject(i)));
                    }
                }
            }
        }
    }
}
