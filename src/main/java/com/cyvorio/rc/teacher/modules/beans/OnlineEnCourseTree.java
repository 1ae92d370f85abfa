/*
 * Builds the English course tree from a response whose "data" array holds tabs. Each tab becomes
 * an EnCourse through parseTab, which either builds one IntensiveItemInfo from the tab's package
 * categories or turns each "list" entry into a child EnCourse through the JSONObject constructor.
 * The inherited OnlineCourseTree.parse runs first, and courseList is replaced only when "data" is
 * an array. IntensiveItemInfo flattens categories and their package lists into
 * OnlineIntensiveInfo.IntensivePackageInfo records.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "data" is a JSON array of top-level tabs; courseList is rebuilt here as EnCourse tabs.
 */
public class OnlineEnCourseTree extends OnlineCourseTree {

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            // A fresh list replaces whatever the superclass parse put in courseList. If "data" is
            // not an array, the superclass result is kept.
            courseList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject courseSectionInfo = jsonArray.optJSONObject(i);
                EnCourse course = new EnCourse();
                // Every tab is added even when parseTab skips it, so a tab without "list" stays in
                // courseList with its fields unset.
                course.parseTab(courseSectionInfo);
                courseList.add(course);
            }
        }
    }

    public static class EnCourse extends OnlineCourseTree.Course {
        public boolean allChecked;
        public boolean learnSwitch;
        public String unitTitle;
        public boolean allSelected;
        public boolean wordsSelected;
        public String typeTitle;
        public String unitName;
        public boolean checked;


        public ArrayList<EnCourse> subCourses;

        public String flag;
        public boolean selectable;
        public boolean expandable;

        public String thirdLevelSectionName;
        public String thirdLevelSectionId;
        public HashMap<String, String> categoryIntros;

        public List<IntensiveItemInfo> intensiveItems;

        public EnCourse() {}

        /**
         * Builds a child course row. The Course constructor handles the shared fields, then the
         * section names, titles and parentId are read here. parseTab is not involved, so
         * subCourses and intensiveItems stay null on these rows.
         */
        public EnCourse(JSONObject obj) {
            super(obj);
            if (obj != null) {
                thirdLevelSectionName = obj.optString("thirdLevelCourseSectionName");
                thirdLevelSectionId = obj.optString("thirdLevelCourseSectionId");
                unitTitle = obj.optString("unitTitle");
                typeTitle = obj.optString("typeTitle");
                unitName = obj.optString("unitName");
                parentId = obj.optString("parentId");
                // Each section in "courseSectionList" that carries a "categoryIntro" array
                // replaces categoryIntros with a new map. The map therefore ends with the last
                // such section's entries, keyed by "group", and a duplicate group keeps the later
                // intro.
                JSONArray sectionList = obj.optJSONArray("courseSectionList");
                if (sectionList != null) {
                    for (int i = 0; i < sectionList.length(); i++) {
                        JSONObject sectionLevel = sectionList.optJSONObject(i);
                        JSONArray arr = sectionLevel.optJSONArray("categoryIntro");
                        if (arr != null) {
                            categoryIntros = new HashMap<>();
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject cate = arr.optJSONObject(j);
                                categoryIntros.put(cate.optString("group"), cate.optString("categoryIntro"));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void parseTab(JSONObject obj) {
            if (obj.has("list")) {
                parseCourseFields(obj);
            }
        }

        private void parseCourseFields(JSONObject obj) {
            if (obj == null) {
                return;
            }
            // intensiveItems and subCourses are both reset on every call, and exactly one of them
            // gets content, depending on showType.
            intensiveItems = new ArrayList<>();
            subject = obj.optString("subject");
            tabName = obj.optString("courseSectionName");
            showType = obj.optInt("courseSectionShowType");
            flag = obj.optString("flag");
            subCourses = new ArrayList<>();
            // Show types 4 and 5 treat the whole tab as intensive practice: one IntensiveItemInfo
            // is built from the tab object and subCourses stays empty. Any other value, such as 2,
            // maps each "list" entry to a child EnCourse.
            if (showType == 4 || showType == 5) {
                IntensiveItemInfo info = new IntensiveItemInfo(obj);
                intensiveItems.add(info);
            } else {
                JSONArray array = obj.optJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    EnCourse subCourse = new EnCourse(jsonObject);
                    // Each child's tabName is set to the tab's courseSectionName after
                    // construction, replacing any value the Course constructor set.
                    subCourse.tabName = tabName;
                    subCourses.add(subCourse);
                }
            }
        }
    }

    /**
     * Flattens a tab's categories into package records: every object in a category's "packageList"
     * becomes one IntensivePackageInfo carrying that category's third- and fourth-level section
     * ids and names.
     */
    public static class IntensiveItemInfo extends MathEntry {
        public ArrayList<OnlineIntensiveInfo.IntensivePackageInfo> packages = new ArrayList<>();

        public List<OnlineIntensiveInfo.IntensivePackageInfo> intensivePackages;
        public IntensiveItemInfo(JSONObject o) {
            if(o != null) {
                JSONArray categoryArray = o.optJSONArray("list");
                // intensivePackages refers to the same list as packages, so records added below
                // are visible through both fields.
                intensivePackages = packages;
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject category = categoryArray.optJSONObject(i);
                    if (category.has("packageList")) {
                        JSONArray categoryList = category.optJSONArray("packageList");
                        if (categoryList != null) {
                            for (int a = 0; a < categoryList.length(); a++) {
                                OnlineIntensiveInfo.IntensivePackageInfo packageInfo = new OnlineIntensiveInfo.IntensivePackageInfo();
                                packageInfo.thirdLevelSectionId = category.optString("thirdCourseSectionId");
                                packageInfo.fourthLevelSectionId = category.optString("courseSectionId");
                                packageInfo.thirdLevelSectionName = category.optString("thirdLevelCourseSectionName");
                                packageInfo.fourthLevelSectionName = category.optString("courseSectionName");
                                JSONObject item = categoryList.optJSONObject(a);
                                if (item != null) {
                                    // The package at index 0 of each category's list is marked as
                                    // default, and later ones get 0. If entry 0 is not an object
                                    // it is skipped, and that category has no default.
                                    if (a == 0) {
                                        packageInfo.isDefault = 1;
                                    } else {
                                        packageInfo.isDefault = 0;
                                    }
                                    packageInfo.packageName = item.optString("packageName");
                                    packageInfo.isEssence = item.optInt("isEssence");
                                    // uniqueKey joins the fourth-level section id and the essence
                                    // flag: section "4012" with isEssence 1 gives "4012_1", so one
                                    // section gets distinct keys for its essence and non-essence
                                    // packages.
                                    packageInfo.uniqueKey = packageInfo.fourthLevelSectionId + "_" + packageInfo.isEssence;
                                    JSONArray tabArray = item.optJSONArray("questionTypesInfo");
                                    if (tabArray != null) {
                                        for (int j = 0; j < tabArray.length(); j++) {
                                            OnlineIntensiveInfo.QuestionTab tab = new OnlineIntensiveInfo.QuestionTab();
                                            // Each entry of "questionTypesInfo" is parsed into a
                                            // QuestionTab and appended to the record's tabs list
                                            // in array order.
                                            tab.parseTab(tabArray.optJSONObject(j));
                                            packageInfo.tabs.add(tab);
                                        }
                                    }

                                    packageInfo.questionTypes = item.optString("knowledges");
                                    packageInfo.totalCount = item.optInt("questionNum");
                                    JSONArray ids = item.optJSONArray("questionIdList");
                                    // questionIds is always a new list. It is empty when
                                    // "questionIdList" is missing, and otherwise holds the ids as
                                    // strings in array order.
                                    packageInfo.questionIds = new ArrayList<>();
                                    if (ids != null) {
                                        for (int w = 0; w < ids.length(); w++) {
                                            packageInfo.questionIds.add(ids.optString(w));
                                        }
                                    }
                                    intensivePackages.add(packageInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
