/*
 * Parses the unit mock-exam response. Each element of data gives a volume name and a list of
 * units, and each unit becomes a UnitInfo tagged with that volume, appended to units in response
 * order. units is rebuilt on every parse but stays null when data is missing. unitList is never
 * filled here.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//获取单元模考数据结构
public class OnlineReviewExamUnitInfo extends BaseObject implements Serializable {
    public ArrayList<UnitInfo> unitList = new ArrayList<>();

    public List<UnitInfo> units;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return;
        }
        // A fresh list is made on every parse, so a second call replaces the earlier units instead
        // of appending to them.
        units = new ArrayList<UnitInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemJson = array.optJSONObject(i);
            // The volume is read once per outer entry and handed to every unit under it.
            String volume = itemJson.optString("volume");
            JSONArray array3 = itemJson.optJSONArray("list");
            // A volume without "list" is skipped, and later volumes are still read.
            if (array3 == null) {
                continue;
            }

            for (int j = 0; j < array3.length(); j++) {
                JSONObject typeItemJson = array3.optJSONObject(j);
                UnitInfo typeInfo = new UnitInfo(typeItemJson, volume);
                units.add(typeInfo);
            }
        }
    }

    @Override
    public String toString() {
        return "OnlinePracticeUnitInfo{" +
                "typeInfos=" + units +
                '}';
    }

    /**
     * title, inherited from MathEntry, holds the sectionId string, and toString prints it under
     * the label sectionId.
     */
    public static class UnitInfo extends MathEntry{
        public String sectionName;
        public int packageNum;
        public String volume;

        public UnitInfo(JSONObject json, String volume) {
            this.volume = volume;
            this.title = json.optString("sectionId");
            this.sectionName = json.optString("sectionName");
            // packageNum is read from "pkgNum" and is 0 when that key is absent.
            this.packageNum = json.optInt("pkgNum");
        }

        @Override
        public String toString() {
            return "UnitInfo{" +
                    "sectionId=" + title +
                    ", sectionName='" + sectionName + '\'' +
                    ", pkgNum=" + packageNum +
                    '}';
        }
    }
}
