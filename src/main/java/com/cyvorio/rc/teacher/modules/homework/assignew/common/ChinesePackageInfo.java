/*
 * Parses a response whose "data" member is either an object or an array into a list of course
 * tabs. For an object, the optional tabOrder array is copied into an int array. Each entry of the
 * "package", "category" and "multiple" arrays then becomes one Course, appended in that order. For
 * an array, the whole array is wrapped as a single tab and parsed as one Course.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChinesePackageInfo extends BaseObject {
    public int[] tabOrder;
    /**
     * parse never clears this list, so parsing twice into the same instance appends a second set
     * of courses.
     */
    public ArrayList<OnlineCourseTree.Course> courses = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (!json.has("data")) {
            return;
        }

        JSONObject tabsResponse = json.optJSONObject("data");
        if (tabsResponse == null) {
            JSONArray dArray = json.optJSONArray("data");
            // Returns early if "data" is neither an object nor an array, or is empty.
            if (dArray == null || dArray.length() == 0) {
                return;
            }
            // Builds a synthetic tab object so the array goes through the same Course.parseTab
            // path as object entries. courseSectionList holds the array and tabId is fixed at 6.
            OnlineCourseTree.Course course = new OnlineCourseTree.Course();
            JSONObject tabInfo = new JSONObject();
            try {
                tabInfo.put("courseSectionList", dArray);
                tabInfo.put("tabId", 6);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            course.parseTab(tabInfo);
            courses.add(course);
        } else {
            if (tabsResponse.has("tabOrder")) {
                JSONArray array = tabsResponse.optJSONArray("tabOrder");
                // tabOrder stays null when the key is absent, so callers must check it before use.
                tabOrder = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    tabOrder[i] = array.optInt(i);
                }
            }

            if (tabsResponse.has("package")) {
                JSONArray tabArray = tabsResponse.optJSONArray("package");
                for (int i = 0; i < tabArray.length(); i++) {
                    OnlineCourseTree.Course course = new OnlineCourseTree.Course();
                    course.parseTab(tabArray.optJSONObject(i));
                    courses.add(course);
                }
            }
            if (tabsResponse.has("category")) {
                JSONArray tabArray = tabsResponse.optJSONArray("category");
                for (int i = 0; i < tabArray.length(); i++) {
                    OnlineCourseTree.Course course = new OnlineCourseTree.Course();
                    course.parseTab(tabArray.optJSONObject(i));
                    courses.add(course);
                }
            }
            if (tabsResponse.has("multiple")) {
                JSONArray tabArray = tabsResponse.optJSONArray("multiple");
                for (int i = 0; i < tabArray.length(); i++) {
                    OnlineCourseTree.Course course = new OnlineCourseTree.Course();
                    course.parseTab(tabArray.optJSONObject(i));
                    courses.add(course);
                }
            }
        }
    }
}
