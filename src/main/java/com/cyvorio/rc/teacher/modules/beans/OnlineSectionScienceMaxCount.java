/*
 * Parses kx and pd limits per section from a "data" array into maxCountMap, keyed by
 * courseSectionId. Missing counts read as 0, a repeated id keeps its last entry, and the map stays
 * null when "data" is not an array.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSectionScienceMaxCount extends BaseObject implements Serializable {
    public HashMap<String, MaxCount> maxCountMap;
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray data_array = json.optJSONArray("data");
        if (data_array == null) {
            return;
        }
        maxCountMap = new HashMap<String, MaxCount>();
        for (int i = 0; i < data_array.length(); i++) {
            JSONObject jsonObject = data_array.optJSONObject(i);
            if (jsonObject != null) {
                String id = jsonObject.optString("courseSectionId");
                int kxMaxCount = jsonObject.optInt("kxMaxCount");
                int pdMaxCount = jsonObject.optInt("pdMaxCount");
                maxCountMap.put(id, new MaxCount(kxMaxCount, pdMaxCount));
            }
        }
    }

    /**
     * Inner class, so each instance references the enclosing object, which serialization also
     * writes.
     */
    public class MaxCount implements Serializable {
        public int kxMaxCount;
        public int pdMaxCount;
        public MaxCount(int kxMaxCount, int pdMaxCount) {
            this.kxMaxCount = kxMaxCount;
            this.pdMaxCount = pdMaxCount;
        }
    }
}
