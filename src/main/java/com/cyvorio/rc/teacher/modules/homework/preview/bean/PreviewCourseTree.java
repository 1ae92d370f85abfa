/*
 * Holds the course list for a preview section: parse turns each element of the "data" array into a
 * PreviewCourse with an id, a name, a description and a question count.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewCourseTree extends BaseObject {
    public List<PreviewCourse> courses = new ArrayList<PreviewCourse>();

    @Override
    public void parse(JSONObject obj) {
        super.parse(obj);
        JSONArray array = obj.optJSONArray("data");
        // A missing or non-array "data" leaves courses empty, which the selection fragment shows
        // as its empty placeholder.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                PreviewCourse course = new PreviewCourse();
                course.parse(array.optJSONObject(i));

                courses.add(course);
            }
        }
    }

    public class PreviewCourse extends BaseObject {
        public String courseSectionId;
        public String description;
        public String sectionName;
        public int questionNumber;
        /**
         * Defaults to true, matching the selection fragment, which puts every loaded course into
         * its selection.
         */
        public boolean selected = true;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            courseSectionId = json.optString("courseSectionId");
            description = json.optString("description");
            sectionName = json.optString("sectionName");
            // A missing count gives 0, which adds nothing to the selected total.
            questionNumber = json.optInt("questionNumber");
        }
    }
}
