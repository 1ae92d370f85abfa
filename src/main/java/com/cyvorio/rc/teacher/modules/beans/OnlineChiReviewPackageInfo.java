/*
 * Merges the sections from every entry of the data array into the one Course that the constructor
 * creates.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 复习和基础知识讲解
 */
public class OnlineChiReviewPackageInfo extends BaseObject {
    public OnlineCourseTree.Course course;

    public OnlineChiReviewPackageInfo() {
        course = new OnlineCourseTree.Course();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")) {
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                course.sectionInfos = new ArrayList<>();
                course.showType = 1000;
                for (int i=0; i<array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // Each entry is parsed into a throwaway Course with parseSection(obj, 0) and
                    // its sectionInfos appended, so sections keep array order; sectionInfos is
                    // replaced on each parse that finds a data array, and showType 1000 is set on
                    // both courses.
                    OnlineCourseTree.Course temp = new OnlineCourseTree.Course();
                    temp.showType = 1000;
                    temp.parseSection(obj, 0);
                    course.sectionInfos.addAll(temp.sectionInfos);
                }
            }
        }
    }
}
