/*
 * Reads phonics section data from the "data" object: a tree of sections from "allSectionList" and
 * a flat list of levels from "allLevelList". parse calls super.parse, returns if "data" is not an
 * object, points the public aliases at the backing lists, then fills them. parseSections recurses
 * into each entry's "list" array, linking each child to its parent section.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自然拼读章节信息
 */
public class OnlinePhonicsSectionInfo extends OnlineSectionInfo implements Serializable {
    public ArrayList<SectionInfo> sections = new ArrayList<>();
    public ArrayList<LevelInfo> levels = new ArrayList<>();


    /**
     * Both lists stay null when "data" is missing; a parse fills sections and levels, the lists the
     * section screen reads, under these names too.
     */
    public List<LevelInfo> levelList;
    public List<SectionInfo> sectionList3;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson == null) {
            return;
        }

        JSONArray sectionJsonArray = dataJson.optJSONArray("allSectionList");
        JSONArray levelJsonArray = dataJson.optJSONArray("allLevelList");


        // Aliases, not copies: adding through levelList or sectionList3 fills levels and sections,
        // which are never cleared, so a repeated parse appends to them.
        levelList = levels;

        sectionList3 = sections;

        // Top-level sections get a null parent.
        parseSections(sectionJsonArray, sectionList3, null);

        for (int i = 0; levelJsonArray != null && i < levelJsonArray.length(); i++) {
            levelList.add(new LevelInfo(levelJsonArray.optJSONObject(i)));
        }
    }

    private void parseSections(JSONArray jsonArray, List<SectionInfo> sectionList,
            SectionInfo parent) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject sectionJson = jsonArray.optJSONObject(i);
            if (sectionJson != null) {
                SectionInfo sectionInfo = new SectionInfo();
                sectionInfo.courseSectionId = sectionJson.optString("courseSectionId");
                sectionInfo.sectionName = sectionJson.optString("sectionName");
                // Unlike the test-paper section parser, isPublished is read as a boolean here.
                sectionInfo.isPublished = sectionJson.optBoolean("isPublished");
                sectionInfo.parent = parent;
                // children is created only when "list" is present, so a leaf keeps null children.
                // Example: A with list [B, C] gives A.children = [B, C] and B.parent = C.parent =
                // A.
                if (sectionJson.has("list")) {
                    sectionInfo.children = new ArrayList<SectionInfo>();
                    parseSections(sectionJson.optJSONArray("list"), sectionInfo.children, sectionInfo);
                }
                sectionList.add(sectionInfo);
            }
        }
    }

    /**
     * One level entry; sectionId is read from the "courseSectionId" key and selected keeps the raw
     * int of "hasSelected" instead of a boolean.
     */
    public static class LevelInfo {
        public String sectionId;
        public String sectionName;
        public String teachingAssistId;
        public String summary;
        public int selected;

        public LevelInfo(JSONObject jsonObject) {
            sectionId = jsonObject.optString("courseSectionId");
            sectionName = jsonObject.optString("sectionName");
            teachingAssistId = jsonObject.optString("teachingAssistId");
            summary = jsonObject.optString("summary");
            selected = jsonObject.optInt("hasSelected");
        }
    }
}
