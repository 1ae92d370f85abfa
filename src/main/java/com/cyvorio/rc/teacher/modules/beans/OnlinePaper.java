/*
 * Parses a list of exam papers, where data is itself an array, into Paper entries that hold grade,
 * area, title and category fields.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePaper extends BaseObject {
    /**
     * paperList is not filled by parse; parsed papers go to papers.
     */
    public ArrayList<String> paperList = new ArrayList<>();


    public List<Paper> papers = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Skips reading when isAvailable() returns false or the response has no data key.
        if (!isAvailable() || !jsonObject.has("data")) {
            return;
        }
        JSONArray dataArray = jsonObject.optJSONArray("data");
        // A data value that is not an array, such as an object, leaves papers unchanged.
        if (dataArray == null) {
            return;
        }
        for (int index = 0; index < dataArray.length(); index++) {
            JSONObject paperObject = dataArray.optJSONObject(index);
            // Non-object entries are skipped, so papers can be shorter than the data array.
            if (paperObject == null) {
                continue;
            }
            papers.add(new Paper(paperObject));
        }
    }

    public static class Paper {
        public String gradeName;
        public int areaLevel;
        public String name;
        public String category;

        public String paperId;
        public String title;
        public String gradePaperName;
        public int examArea;

        public Paper(JSONObject jsonObject) {
            // Tolerates null, leaving all fields at their defaults.
            if (jsonObject != null) {
                paperId = jsonObject.optString("paperId");
                title = jsonObject.optString("title");
                gradePaperName = jsonObject.optString("gradePaperName");
                examArea = jsonObject.optInt("examArea");
                gradeName = jsonObject.optString("gradeName");
                areaLevel = jsonObject.optInt("areaLevel");
                name = jsonObject.optString("name");
                category = jsonObject.optString("category");
            }
        }
    }
}
