/*
 * Builds a flat list of sections from a "data" array, each carrying its id, name, publish flag,
 * question flag and the papers attached to it. parse calls super.parse, then replaces sectionList2
 * with a new list; a "data" object rather than an array leaves that new list empty, and a missing
 * "data" leaves sectionList2 as it was. parseSections does the per-entry work and skips non-object
 * entries.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试卷章节信息
 */
public class OnlinePaperTestSectionInfo extends OnlineSectionInfo implements Serializable {
    public ArrayList<String> paperList = new ArrayList<>();



    public List<SectionInfo> sectionList2;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataJson = jsonObject.optJSONObject("data");
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (dataJson == null && jsonArray == null) {
            return;
        }

        sectionList2 = new ArrayList<SectionInfo>();

        parseSections(jsonArray, sectionList2);
    }

    private void parseSections(JSONArray jsonArray, List<SectionInfo> sectionList) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject sectionJson = jsonArray.optJSONObject(i);
            if (sectionJson != null) {
                SectionInfo sectionInfo = new SectionInfo();
                sectionInfo.courseSectionId = sectionJson.optString("courseSectionId");
                // 单元列表读 name (其他章节解析也把名字同时放进 name)
                sectionInfo.name = sectionInfo.sectionName = sectionJson.optString("sectionName");
                // isPublished is an int flag here: only 1 gives true.
                sectionInfo.isPublished = sectionJson.optInt("isPublished") == 1;
                /**
                 * hasQuestion 可能是布尔值，也可能是数字（1 表示 true）
                 */
                if (sectionJson.optInt("hasQuestion", -1) == -1) {
                    sectionInfo.hasQuestion = sectionJson.optBoolean("hasQuestion");
                } else {
                    sectionInfo.hasQuestion = sectionJson.optInt("hasQuestion") == 1;
                }
                //试卷标题和 id 列表
                if (sectionJson.has("papers")) {
                    JSONArray packageJsonArray = sectionJson.optJSONArray("papers");
                    // extraData is replaced only when "papers" is present; each paper object
                    // becomes a map holding just the keys "title" and "id", and non-object entries
                    // are skipped.
                    sectionInfo.extraData = new ArrayList<>();
                    for (int m = 0; packageJsonArray != null && m < packageJsonArray.length(); m++) {
                        JSONObject packageJsonObject = packageJsonArray.optJSONObject(m);
                        if (packageJsonObject == null) {
                            continue;
                        }
                        HashMap<String, String> pageMap = new HashMap<>();
                        pageMap.put("title", packageJsonObject.optString("title"));
                        pageMap.put("id", packageJsonObject.optString("id"));
                        sectionInfo.extraData.add(pageMap);
                    }
                }
                sectionList.add(sectionInfo);
            }
        }
    }
}
