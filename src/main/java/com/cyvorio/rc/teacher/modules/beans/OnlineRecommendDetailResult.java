/*
 * Parses a recommended-homework detail response into tabs and questions, stamping each question
 * with values from the RecommendHomeworkItem and tab type passed to the constructor. parse reads
 * tabList before questionList because the question loop may copy the first tab's type. Each
 * question also records how many questions the list held.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRecommendDetailResult extends BaseObject {
    public ArrayList<TabInfo> tabList = new ArrayList<>();
    public ArrayList<String> questionList = new ArrayList<>();


    // weekly异构推荐作业不统计这个
    public int questionNum;
    public ArrayList<MultiQuestionInfo> questions = new ArrayList<>();
    public ArrayList<TabInfo> tabs = new ArrayList<>();
    /**
     * Source of the package id and category description copied into each question.
     */
    private RecommendHomeworkItem recommendItem;
    /**
     * 0 means take the type from the first parsed tab; any other value is copied into every
     * question as given.
     */
    private int tabType;

    public OnlineRecommendDetailResult(RecommendHomeworkItem recommendHomeworkInfo, int type) {
        recommendItem = recommendHomeworkInfo;
        tabType = type;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        questionNum = dataObj.optInt("questionNum");

        // Tabs are parsed first so the question loop below can read tabs.get(0).
        JSONArray array = dataObj.optJSONArray("tabList");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject tabObject = array.optJSONObject(i);
                TabInfo tabInfo = new TabInfo(tabObject);
                tabs.add(tabInfo);
            }
        }

        JSONArray questionlist = dataObj.optJSONArray("questionList");
        if (questionlist != null && questionlist.length() > 0) {
            for (int i = 0; i < questionlist.length(); i++) {
                JSONObject jsonObj = questionlist.optJSONObject(i);
                MultiQuestionInfo question = new MultiQuestionInfo(jsonObj);
                question.courseSectionId = questionlist.optJSONObject(i).optString("courseSectionId");
                // With tabType 0 and tabs of types 3 then 5, every question gets 3; with tabType 0
                // and no tabs, or with tabType 2, every question gets the constructor value.
                if (tabType == 0 && tabs.size() > 0) {
                    question.subQuestionCount3 = tabs.get(0).tabType;
                } else {
                    question.subQuestionCount3 = tabType;
                }
                // sectionCode is assigned before analysisVideo so the id below can use it.
                question.sectionCode = recommendItem.packageId;
                question.extra = recommendItem.categoryDesc; // 0 推荐作业；1测验
                //多页作业的一个id
                question.analysisVideo = recommendItem.packageId + "_" + question.sectionCode;
                // Every question gets the full list length; a four-item list gives 4 to each.
                question.answerCount = questionlist.length();
                questions.add(question);
            }
        }
    }

    /**
     * One tab; selected and questionIndex are not read from JSON and start as false and 0.
     */
    public static class TabInfo {
        public int selectedCount;

        public int tabId;
        public String tabName;
        public int maxQuestionCount;
        public int questionCount;
        public String recommendReason;
        public int tabType;
        public int questionIndex;
        public boolean selected;

        public TabInfo(JSONObject jsonObject) {
            // A null object leaves every field at its default.
            if (jsonObject != null) {
                maxQuestionCount = jsonObject.optInt("maxQuestionCount");
                questionCount = jsonObject.optInt("questionCount");
                recommendReason = jsonObject.optString("recommendReason");
                tabId = jsonObject.optInt("tabId");
                tabName = jsonObject.optString("tabName");
                tabType = jsonObject.optInt("tabType");
                selectedCount = jsonObject.optInt("selectedCount");
            }
        }
    }
}
