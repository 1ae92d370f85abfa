/*
 * Flattens volume groups from a "data" array into one list of units, each tagged with the volume
 * string of its group. parse calls super.parse, leaves unitList untouched when "data" is not an
 * array, and otherwise replaces it with a new list. Groups without a "list" array add nothing, and
 * the order of units follows the groups and then their lists.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePracticeUnitInfo extends BaseObject {

    public List<UnitInfo> unitList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray dataJsonArray = jsonObject.optJSONArray("data");
        if (dataJsonArray == null) {
            return;
        }
        unitList = new ArrayList<UnitInfo>();
        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject termJson = dataJsonArray.optJSONObject(i);
            // Example: [{volume V1, list [u1, u2]}, {volume V2, list [u3]}] gives u1 and u2 tagged
            // V1, then u3 tagged V2.
            String volume = termJson.optString("volume");
            JSONArray unitJsonArray = termJson.optJSONArray("list");
            if (unitJsonArray == null) {
                continue;
            }

            for (int j = 0; j < unitJsonArray.length(); j++) {
                JSONObject itemJson = unitJsonArray.optJSONObject(j);
                UnitInfo unitInfo = new UnitInfo(itemJson, volume);
                unitList.add(unitInfo);
            }
        }
    }

    @Override
    public String toString() {
        return "OnlinePracticeUnitInfo{" +
                "typeInfos=" + unitList +
                '}';
    }

    public static class UnitInfo {
        public String volume;

        public int sectionId;
        public String sectionName;
        public int pkgNum;

        /**
         * volume comes from the enclosing group, not from the unit JSON; sectionId and pkgNum are
         * 0 when their keys are missing.
         */
        public UnitInfo(JSONObject jsonObject, String volume) {
            this.volume = volume;
            sectionId = jsonObject.optInt("sectionId");
            sectionName = jsonObject.optString("sectionName");
            pkgNum = jsonObject.optInt("pkgNum");
        }

        /**
         * volume is not part of this text, so two units differing only in volume print the same.
         */
        @Override
        public String toString() {
            return "UnitInfo{" +
                    "sectionId=" + sectionId +
                    ", sectionName='" + sectionName + '\'' +
                    ", pkgNum=" + pkgNum +
                    '}';
        }
    }
}
