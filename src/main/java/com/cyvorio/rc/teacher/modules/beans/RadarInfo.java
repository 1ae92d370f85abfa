/*
 * Holds one knowledge point's rating, parsed from JSON by the constructor. Absent keys give 0 or
 * empty strings.
 */
package com.cyvorio.rc.teacher.modules.beans;

import org.json.JSONObject;

public class RadarInfo {
    public int knowId;
    public String knowName;
    public int rate;
    public String rateName;
    public String rateColor;
    public String summary;
    /**
     * enabled and fullScore are not read from JSON, so they keep false and 100 unless a caller
     * sets them.
     */
    public boolean enabled;
    public int fullScore = 100;

    public RadarInfo(JSONObject object) {
        knowId = object.optInt("knowId");
        knowName = object.optString("knowName");
        rate = object.optInt("rate");
        rateName = object.optString("rateName");
        summary = object.optString("summary");
        rateColor = object.optString("rateColor");
    }
}
