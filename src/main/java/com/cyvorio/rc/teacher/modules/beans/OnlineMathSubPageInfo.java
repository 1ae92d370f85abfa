/*
 * Parses one tab of the maths assignment page, building a MathGenericSectionInfo for each list
 * entry and passing it the tab type given at construction.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数学布置页一个标签页的分节题包，type 交给每个分节
 */
public class OnlineMathSubPageInfo extends BaseObject {
    public List<MathGenericSectionInfo> sectionInfos = new ArrayList<>();
    private int type;

    public OnlineMathSubPageInfo(int type) {
        this.type = type;
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        // A missing data object or list leaves sectionInfos empty rather than failing.
        JSONArray list = data == null ? null : data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            sectionInfos.add(new MathGenericSectionInfo(type, list.optJSONObject(i)));
        }
    }
}
