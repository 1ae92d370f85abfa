/*
 * Reads two lists from the "data" object: "module1DataList" into ProblemItem entries and
 * "module2DataList" into HotspotProblemItem entries. parse calls super.parse and returns if "data"
 * is not an object. Both lists start empty, skip non-object entries and are appended to, so
 * repeated parses on one object accumulate entries.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题列表数据
 */
public class OnlineProblemInfo extends BaseObject {
    public List<ProblemItem> problemList = new ArrayList<OnlineProblemInfo.ProblemItem>();
    public List<HotspotProblemItem> hotspotList = new ArrayList<OnlineProblemInfo.HotspotProblemItem>();


    @Override
    public void parse(JSONObject obj) {
        super.parse(obj);
        JSONObject jsonObject = obj.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }
        if(jsonObject.has("module1DataList")){
            JSONArray problemArray = jsonObject.optJSONArray("module1DataList");
            // A missing, non-array or empty value leaves problemList unchanged.
            if(problemArray != null && problemArray.length() > 0){
                for(int i = 0; i < problemArray.length(); i++){
                    JSONObject itemJson = problemArray.optJSONObject(i);
                    if (itemJson != null) {
                        ProblemItem item = new ProblemItem(itemJson);
                        problemList.add(item);
                    }
                }
            }
        }

        if(jsonObject.has("module2DataList")){
            JSONArray problemArray = jsonObject.optJSONArray("module2DataList");
            // Same rules as the first list: a missing, non-array or empty value leaves hotspotList
            // unchanged.
            if(problemArray != null && problemArray.length() > 0){
                for(int i = 0; i < problemArray.length(); i++){
                    JSONObject itemJson = problemArray.optJSONObject(i);
                    if (itemJson != null) {
                        HotspotProblemItem item = new HotspotProblemItem(itemJson);
                        hotspotList.add(item);
                    }
                }
            }
        }

    }

    /**
     * 热点问题条目
     */
    public static class HotspotProblemItem {
        public String content;
        public String url;
        /**
         * A null object leaves content and url null.
         */
        public HotspotProblemItem(JSONObject jsonObject){
            if(jsonObject != null){
                content = jsonObject.optString("content");
                url = jsonObject.optString("url");
            }
        }
    }

    /**
     * 问题条目
     */
    public static class ProblemItem{
        public String title;
        public String icon;
        public String url;
        public String urlTitle;
        /**
         * A null object leaves all four strings null.
         */
        public ProblemItem(JSONObject jsonObject){
            if(jsonObject != null){
                title = jsonObject.optString("title");
                icon = jsonObject.optString("icon");
                url = jsonObject.optString("url");
                urlTitle = jsonObject.optString("urlTitle");
            }
        }
    }


}
