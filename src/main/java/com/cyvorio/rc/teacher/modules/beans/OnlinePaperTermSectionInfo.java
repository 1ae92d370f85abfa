/*
 * Parses a term exam section response. After the parent class reads its own fields, the code takes
 * sectionId from the data object and turns every paper object in paperList into a string map, so
 * callers read paper fields by key without a typed model.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 英语期中期末试卷：所在章节和试卷列表，每张试卷的各个字段按键取值
 */
public class OnlinePaperTermSectionInfo extends OnlineSectionInfo {
    public String sectionId;
    /**
     * One map per paper, kept in response order. Values are read with optString, so non-string
     * values are stored as their string form.
     */
    public List<HashMap<String, String>> paperList = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        sectionId = data.optString("sectionId");
        JSONArray list = data.optJSONArray("paperList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject paper = list.optJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = paper.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, paper.optString(key));
            }
            paperList.add(map);
        }
    }
}
