/*
 * Parses the same section tree as OnlineSectionInfo, first through the inherited parse and then
 * again from an array-shaped "data" into its own sections list. This second pass reads the
 * availability, package, analysis and page fields that the parent parser skips.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineSectionInfoNew extends OnlineSectionInfo implements Serializable {

    /**
     * Hides the inherited sections field: code holding an OnlineSectionInfo reference reads the
     * parent's list, while this class reads its own.
     */
    public List<SectionInfo> sections;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        JSONObject data = json.optJSONObject("data");
        JSONArray data_array = json.optJSONArray("data");
        if (data == null && data_array == null) {
            return;
        }
        // Always replaced with a fresh list. When "data" is an object, data_array is null and the
        // list stays empty.
        sections = new ArrayList<SectionInfo>();
        parseSections(data_array, sections, null);
    }

    private void parseSections(JSONArray array, List<SectionInfo> sectionList, SectionInfo parentSection) {
        if (array == null) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            if (jsonObject != null) {
                SectionInfo section = new SectionInfo();
                section.sectionId = section.courseSectionId = section.baseSectionId = jsonObject.optString("courseSectionId");
                section.name = section.sectionName = jsonObject.optString("sectionName");
                section.hasPackage = jsonObject.optInt("hasPackage") == 1;
                // 单元复习里能选的单元
                section.available = jsonObject.optInt("available") == 1;
                section.isPublished = jsonObject.optInt("isPublished") == 1;
                // True when issetAnalysis is 0 or absent.
                section.notAnalysed= jsonObject.optInt("issetAnalysis")==0;
                // hasQuestion may arrive as an int or a boolean. optInt returns the -1 fallback
                // for a boolean or missing value, which then goes through optBoolean, so true
                // gives true and a missing key gives false. A number counts only when it equals 1.
                if(jsonObject.optInt("hasQuestion",-1)==-1){
                    section.hasQuestion=jsonObject.optBoolean("hasQuestion");
                }else {
                    section.hasQuestion = jsonObject.optInt("hasQuestion") == 1;
                }
                section.parent = parentSection;
                if (jsonObject.has("list")) {
                    section.children = new ArrayList<SectionInfo>();
                    parseSections(jsonObject.optJSONArray("list"), section.children, section);
                }
                section.page=jsonObject.optString("page");
                sectionList.add(section);
            }


        }

    }

}
