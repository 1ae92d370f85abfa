/*
 * Parses a response's data object into two structures: a list of tabs, each holding strategies
 * that map question-type names to codes, and a per-section map of maximum question counts. The
 * classType given to the constructor decides which tabs are kept, so it is fixed before parse
 * runs. parse appends to collections created with the object and, as it goes, sums one of the
 * three counts into totalQuestionCount.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 口算批改数据, 可能是测验的口算批改
 */
public class OnlineQuestionClassification extends BaseObject implements Serializable {
    public String maxCountMap;


    /**
     * Tabs in response order, after the classType filter.
     */
    public ArrayList<QuestionClassification> classifications = new ArrayList<>();
    /**
     * Keyed by courseSectionId; a repeated id keeps only the last entry.
     */
    public HashMap<String, MaxCount> maxCounts = new HashMap<>();
    /**
     * Fixed at construction; -3 restricts parsing to type-4 tabs.
     */
    private int classType;
    /**
     * Sum of jcMaxCount over every questionCounts element, including ones whose id is later
     * overwritten in maxCounts; two elements with 5 and 7 give 12.
     */
    public int totalQuestionCount;

    public OnlineQuestionClassification(int classType) {
        this.classType = classType;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj == null) {
            return;
        }
        JSONArray tabArray = dataObj.optJSONArray("tabConfig");
        if (tabArray != null) {
            for (int i = 0; i < tabArray.length(); i++) {
                JSONObject resObj = tabArray.optJSONObject(i);
                QuestionClassification tab = new QuestionClassification();
                tab.type = resObj.optInt("type");
                //测验只添加口算统计
                if (classType != -3 || tab.type == 4) {
                    tab.name = resObj.optString("name");
                    JSONArray statArray = resObj.optJSONArray("strategies");
                    if (statArray != null) {
                        // strategies stays null when a tab has no strategies array, so readers
                        // must check it.
                        tab.strategies = new ArrayList<>();
                        for (int j = 0; j < statArray.length(); j++) {
                            JSONObject statObj = statArray.optJSONObject(j);
                            Strategy statistic = new Strategy();
                            statistic.type = statObj.optInt("type");
                            statistic.name = statObj.optString("name");
                            statistic.hasAuth = statObj.optInt("hasAuth");
                            JSONArray typeArray = statObj.optJSONArray("questionTypes");
                            if (typeArray != null) {
                                // Insertion order follows the array; a repeated typeName
                                // overwrites its code but keeps its first position.
                                statistic.questionTypes = new LinkedHashMap<>();
                                for (int k = 0; k < typeArray.length(); k++) {
                                    JSONObject questionObj = typeArray.optJSONObject(k);
                                    String strokeName = questionObj.optString("typeName");
                                    int strokeCode = questionObj.optInt("typeCode");
                                    statistic.questionTypes.put(strokeName, strokeCode);
                                }

                            }
                            tab.strategies.add(statistic);
                        }
                    }
                    classifications.add(tab);
                }
            }
        }
        // Counts are parsed for every section, whatever classType is.
        JSONArray countArray = dataObj.optJSONArray("questionCounts");
        if (countArray != null) {
            for (int i = 0; i < countArray.length(); i++) {
                JSONObject countObj = countArray.optJSONObject(i);
                MaxCount maxCount = new MaxCount();
                String sectionId = countObj.optString("courseSectionId");
                maxCount.ksMaxCount = countObj.optInt("ksMaxCount");
                maxCount.jcMaxCount = countObj.optInt("jcMaxCount");
                totalQuestionCount += maxCount.jcMaxCount;
                maxCount.fbMaxCount = countObj.optInt("fbMaxCount");
                maxCounts.put(sectionId, maxCount);

            }
        }
    }


    public class QuestionClassification implements Serializable {
        public int    type;
        public String name;
        public ArrayList<Strategy> strategies;
    }

    public class Strategy implements Serializable {
        public int authority;

        public int type;
        public String name;
        public LinkedHashMap<String, Integer> questionTypes;
        /**
         * Starts at 1, but parse always overwrites it with optInt, so a missing hasAuth becomes 0,
         * not 1.
         */
        public int hasAuth = 1;// 1: 有权限， 2: 无权限
    }

    /**
     * Per-section maximum question counts, each 0 when its key is absent.
     */
    public class MaxCount implements Serializable {
        public int count;

        public int ksMaxCount;
        public int jcMaxCount;
        public int fbMaxCount;
    }

}
