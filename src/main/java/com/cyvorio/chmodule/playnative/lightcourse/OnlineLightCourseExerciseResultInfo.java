/*
 * Result of a light-course exercise submission, parsed from the data object of a JSON response and
 * Serializable so it can travel in a Bundle. If data is missing, fields keep their defaults: null
 * strings, 0 stars, false; hasNotFinish is true only when the value is exactly 1.
 */
package com.cyvorio.chmodule.playnative.lightcourse;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 类描述：课堂练习结果
 */

public class OnlineLightCourseExerciseResultInfo extends BaseObject implements Serializable {
    public String courseId;
    public String sectionId;
    public String blockId;
    public int stars;
    public boolean hasNotFinish;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) return;
        courseId = data.optString("courseId");
        sectionId = data.optString("sectionId");
        blockId = data.optString("blockId");
        stars = data.optInt("stars");
        hasNotFinish = data.optInt("hasNotFinish") == 1;
    }
}
