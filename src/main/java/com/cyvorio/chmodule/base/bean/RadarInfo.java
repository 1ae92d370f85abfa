/*
 * Holds one ability dimension read from a JSON object: its id, name, integer rate, rate label,
 * summary and colour text.
 */
package com.cyvorio.chmodule.base.bean;

import org.json.JSONObject;

public class RadarInfo {
    public int knowId;
    public String knowName;
    public int rate;
    public String rateName;
    public String summary;
    public String rateColor;
    public boolean flagged;
    /**
     * Not read from JSON, so it stays 100 unless other code sets it after construction.
     */
    public int maxRate = 100;
    public RadarInfo(JSONObject jsonObject){
        knowId = jsonObject.optInt("knowId");
        knowName = jsonObject.optString("knowName");
        rate = jsonObject.optInt("rate");
        rateName = jsonObject.optString("rateName");
        summary = jsonObject.optString("summary");
        rateColor = jsonObject.optString("rateColor");
    }
}
