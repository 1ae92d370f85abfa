/*
 * Turns the "data" array of a chapter response into a list of top-level CommonSection objects.
 * Each section is parsed from its own JSON object, with null as the second argument. A missing
 * array leaves the list empty, and entries that are not objects are skipped.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 教材章节树：data 数组中每项是一个顶层章节，子章节在 "list" 中
 */
public class CommonSectionInfo extends BaseObject implements Serializable {

    /**
     * parse only appends to this list and never clears it.
     */
    public ArrayList<CommonSection> sections = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                CommonSection section = new CommonSection();
                section.parse(object, null);
                sections.add(section);
            }
        }
    }
}
