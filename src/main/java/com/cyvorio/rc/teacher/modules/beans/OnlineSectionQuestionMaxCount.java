/*
 * Parses per-section question limits from a "data" array into maxCountMap, keyed by
 * courseSectionId, with three counts per entry.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类描述 章节最大题量信息类
 */

public class OnlineSectionQuestionMaxCount extends BaseObject implements Serializable {

    public HashMap<String, MaxCount> maxCountMap;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray data_array = json.optJSONArray("data");
        if (data_array == null) {
            return;
        }
        // Missing count keys read as 0, and a repeated courseSectionId keeps only its last entry.
        // maxCountMap stays null when "data" is not an array.
        maxCountMap = new HashMap<String, MaxCount>();
        for (int i = 0; i < data_array.length(); i++) {
            JSONObject jsonObject = data_array.optJSONObject(i);
            if (jsonObject != null) {
                String id = jsonObject.optString("courseSectionId");
                int ksMaxCount = jsonObject.optInt("ksMaxCount");
                int jcMaxCount = jsonObject.optInt("jcMaxCount");
                int fbMaxCount = jsonObject.optInt("fbMaxCount");
                maxCountMap.put(id, new MaxCount(ksMaxCount, jcMaxCount, fbMaxCount));
            }
        }
    }

    /**
     * Inner rather than static, so each MaxCount keeps a reference to its
     * OnlineSectionQuestionMaxCount, and Java serialization writes that object too. The
     * constructor leaves oralCalcCount, basicTrainingCount and stepSolveCount at 0.
     */
    public class MaxCount implements Serializable {
        public int oralCalcCount;
        public int basicTrainingCount;
        public int stepSolveCount;



        public int ksMaxCount;

        public int jcMaxCount;

        public int fbMaxCount;

        public MaxCount(int ksMaxCount, int jcMaxCount, int fbMaxCount) {
            this.ksMaxCount = ksMaxCount;
            this.jcMaxCount = jcMaxCount;
            this.fbMaxCount = fbMaxCount;
        }
    }
}
