/*
 * Parses the homework assignment menu into one SubjectData per "data" element. Each holds
 * assignment types, papers, recommendations, modules and a level-reading block. AssignType is the
 * shared leaf item of all these lists, and each AssignModule groups its own list of them. Each
 * list is created only when its array is present, so an absent section stays null rather than
 * empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 布置作业类型
 */
public class OnlineAssignTypeInfo extends BaseObject implements Serializable {

    /**
     * Null when "data" is not an array.
     */
    public List<SubjectData> subjects;

    @Override
    public void parse(JSONObject optJSONObject) {
        super.parse(optJSONObject);
        JSONArray jsonArray = optJSONObject.optJSONArray("data");
        if (jsonArray != null) {
            subjects = new ArrayList<SubjectData>();
            for (int i = 0; i < jsonArray.length(); i++) {
                subjects.add(new SubjectData(jsonArray.optJSONObject(i)));
            }
        }
    }

    public class SubjectData implements Serializable {
        public int mathOldFlow;

        public String subject;
        public int showVideoTab;
        public ArrayList<AssignType> types;
        public ArrayList<AssignType> papers;
        public ArrayList<AssignModule> modules;
        public ArrayList<AssignType> levelReadingTypes;
        public String levelReadingUrl;
        public String readingSubtitle;
        public ArrayList<RecommendHomeworkItem> recommendations;

        /**
         * The keys map to fields as follows: "list" to types, "paperList" to papers, "recommend"
         * to recommendations and "modules" to modules.
         */
        public SubjectData(JSONObject jsonObject) {
            subject = jsonObject.optString("subject");
            showVideoTab = jsonObject.optInt("isShowVideoTab");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null) {
                types = new ArrayList<AssignType>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject _jsonObject = jsonArray.optJSONObject(i);
                    types.add(new AssignType(_jsonObject));
                }
            }
            JSONArray paperList = jsonObject.optJSONArray("paperList");
            if (paperList != null) {
                papers = new ArrayList<AssignType>();
                for (int i = 0; i < paperList.length(); i++) {
                    JSONObject _jsonObject = paperList.optJSONObject(i);
                    papers.add(new AssignType(_jsonObject));
                }
            }

            JSONArray recommendArray = jsonObject.optJSONArray("recommend");
            if (recommendArray != null) {
                recommendations = new ArrayList<>();
                for (int i = 0; i < recommendArray.length(); i++) {
                    recommendations.add(new RecommendHomeworkItem(recommendArray.optJSONObject(i)));
                }
            }

            // mathOldFlow, levelReadingUrl, readingSubtitle and levelReadingTypes come only from
            // the nested "levelReading" object and keep their defaults without it.
            JSONObject levelReadingObj = jsonObject.optJSONObject("levelReading");
            if (levelReadingObj != null) {
                levelReadingUrl = levelReadingObj.optString("detailUrl");
                readingSubtitle = levelReadingObj.optString("subtitle");
                mathOldFlow = levelReadingObj.optInt("mathOldFlow");
                JSONArray levelReadingArray = levelReadingObj.optJSONArray("list");
                if (levelReadingArray != null) {
                    levelReadingTypes = new ArrayList<AssignType>();
                    for (int i = 0; i < levelReadingArray.length(); i++) {
                        levelReadingTypes.add(new AssignType(levelReadingArray.optJSONObject(i)));
                    }
                }
            }
            JSONArray modulesArray = jsonObject.optJSONArray("modules");
            if (modulesArray != null) {
                modules = new ArrayList<AssignModule>();
                for (int i = 0; i < modulesArray.length(); i++) {
                    JSONObject _jsonObject = modulesArray.optJSONObject(i);
                    modules.add(new AssignModule(_jsonObject));
                }
            }
        }

    }

    public static class AssignModule implements Serializable {
        public int moduleType;
        public String title;
        public String subtitle;
        public String imageUrl;
        public ArrayList<AssignType> types;

        public AssignModule(JSONObject jsonObject) {
            moduleType = jsonObject.optInt("moduleType");
            title = jsonObject.optString("title");
            subtitle = jsonObject.optString("subtitle");
            // imageUrl is read from the "levelReadingImg" key.
            imageUrl = jsonObject.optString("levelReadingImg");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (jsonArray != null) {
                types = new ArrayList<AssignType>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject _jsonObject = jsonArray.optJSONObject(i);
                    types.add(new AssignType(_jsonObject));
                }
            }
        }
    }

    public static class AssignType implements Serializable {
        public String title;
        public String desc;
        public int type;
        public String icon;
        public String iconNew;
        public String flag;
        public String localName;

        /**
         * Each field defaults to "" when its key is missing, or to 0 for type. iconNew is read
         * from "icon_new".
         */
        public AssignType(JSONObject jsonObject) {
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            type = jsonObject.optInt("type");
            icon = jsonObject.optString("icon");
            iconNew = jsonObject.optString("icon_new");
            flag = jsonObject.optString("flag");
            localName = jsonObject.optString("localName");
        }
    }
}
