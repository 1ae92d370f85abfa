/*
 * Parses the practice-package listing for course sections into nested beans. parse walks the
 * "data" array; it collects each non-empty fourth-level section name and turns each entry with a
 * "list" into an IntensiveItemInfo. That item flattens the package arrays of every list element
 * into IntensivePackageInfo records. Each record is stamped with its parent element's third- and
 * fourth-level section ids and names, a default flag, a uniqueKey, question tabs and question ids.
 * Both result lists are rebuilt on every parse call.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineIntensiveInfo extends BaseObject {

    public static class QuestionType implements Serializable {
        public String typeName;
        public String type;
        public List<MultiQuestionInfo> questions = new ArrayList<>();

        /**
         * A null object leaves both names null; the questions list is not filled here.
         */
        void parseType(JSONObject jsonObject) {
            if (jsonObject != null) {
                typeName = jsonObject.optString("questionTypeName");
                type = jsonObject.optString("questionType");
            }
        }
    }

    public static class QuestionTab implements Serializable {
        public String tabName;
        public List<QuestionType> types = new ArrayList<>();

        /**
         * Every element of "list" yields a QuestionType, even a null one, which is then added with
         * null names.
         */
        void parseTab(JSONObject jsonObject) {
            if (jsonObject != null) {
                tabName = jsonObject.optString("questionTabName");
                JSONArray jsonArray = jsonObject.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                        QuestionType questionType = new QuestionType();
                        questionType.parseType(jsonObject1);
                        types.add(questionType);
                    }
                }
            }
        }
    }

    public static class IntensivePackageInfo implements Serializable {
        public int selectedCount;
        public ArrayList<String> selectedQuestionIds = new ArrayList<>();
        public String type;
        public String courseId;
        public String packageTag;
        public ArrayList<String> selectedQuestions = new ArrayList<>();
        public ArrayList<String> questions = new ArrayList<>();
        public String description;
        public String subtitle;
        public String extra;
        public String category;

        public String thirdLevelSectionId;
        public String thirdLevelSectionName;
        public String fourthLevelSectionId;
        public String fourthLevelSectionName;
        public String packageName;
        public List<QuestionTab> tabs = new ArrayList<>();
        public ArrayList<String> questionTypeNames = new ArrayList<>();
        public String questionTypes;
        public int totalCount;

        public int isEssence;

        /**
         * Set by IntensiveItemInfo to 1 for the package at index 0 of each packages array and 0
         * for the rest.
         */
        public int isDefault;

        /**
         * Built as fourthLevelSectionId + "_" + isEssence, e.g. section "S12" with isEssence 1
         * gives "S12_1".
         */
        public String uniqueKey;

        public int flag;

        /**
         * Unlike the other lists it has no initializer, so it stays null unless IntensiveItemInfo
         * fills it.
         */
        public ArrayList<String> questionIds;
    }

    public static class IntensiveItemInfo extends MathEntry {
        public List<IntensivePackageInfo> packages;

        /**
         * A null itemObject leaves packages null. Otherwise every package of every list element is
         * appended to one flat list, in source order.
         */
        public IntensiveItemInfo(JSONObject itemObject) {
            if (itemObject != null) {
                JSONArray packageListArray = itemObject.optJSONArray("list");
                packages = new ArrayList<>();
                for (int i = 0; i < packageListArray.length(); i++) {
                    JSONObject packageObject = packageListArray.optJSONObject(i);
                    if (packageObject.has("packages")) {
                        JSONArray packageArray = packageObject.optJSONArray("packages");
                        if (packageArray != null) {
                            for (int j = 0; j < packageArray.length(); j++) {
                                IntensivePackageInfo packageInfo = new IntensivePackageInfo();
                                // The section ids and names come from the list element, so every
                                // package under one element shares them.
                                packageInfo.thirdLevelSectionId = packageObject.optString("thirdLevelCourseSectionId");
                                packageInfo.fourthLevelSectionId = packageObject.optString("fourthLevelCourseSectionId");
                                packageInfo.thirdLevelSectionName = packageObject.optString("thirdLevelCourseSectionName");
                                packageInfo.fourthLevelSectionName = packageObject.optString("fourthLevelCourseSectionName");
                                JSONObject jsonObject = packageArray.optJSONObject(j);
                                if (jsonObject != null) {
                                    // The flag follows the array index, so if element 0 is null
                                    // and skipped, no package from that element is marked default.
                                    if (j == 0) {
                                        packageInfo.isDefault = 1;
                                    } else {
                                        packageInfo.isDefault = 0;
                                    }
                                    packageInfo.packageName = jsonObject.optString("packageName");
                                    packageInfo.isEssence = jsonObject.optInt("isEssence");
                                    packageInfo.uniqueKey = packageInfo.fourthLevelSectionId + "_" + packageInfo.isEssence;
                                    // question tabs
                                    JSONArray tabArray = jsonObject.optJSONArray("questionTypesInfo");
                                    if (tabArray != null) {
                                        for (int k = 0; k < tabArray.length(); k++) {
                                            QuestionTab questionTab = new QuestionTab();
                                            questionTab.parseTab(tabArray.optJSONObject(k));
                                            packageInfo.tabs.add(questionTab);
                                        }
                                    }

                                    packageInfo.questionTypes = jsonObject.optString("questionTypes");
                                    packageInfo.totalCount = jsonObject.optInt("totalCount");
                                    // questionIds is always a fresh list here, empty when the key
                                    // is absent.
                                    JSONArray idetaiArray = jsonObject.optJSONArray("questionIds");
                                    packageInfo.questionIds = new ArrayList<>();
                                    if (idetaiArray != null) {
                                        for (int k = 0; k < idetaiArray.length(); k++) {
                                            packageInfo.questionIds.add(idetaiArray.optString(k));
                                        }
                                    }

                                    packages.add(packageInfo);

                                }
                            }
                        }

                    }
                }
            }
        }
    }


    /**
     * One entry per data element that has a "list" key.
     */
    public List<IntensiveItemInfo> intensiveItems;


    /**
     * Names are added only when non-empty and items only when "list" exists, so the two lists can
     * differ in length and their indexes need not line up.
     */
    public List<String> fourthLevelSectionNames;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Recreated on every call, so a second parse replaces the earlier results instead of
        // adding to them.
        fourthLevelSectionNames = new ArrayList<>();
        intensiveItems = new ArrayList<>();

        if (json.has("data")) {
            JSONArray dataArray = json.optJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObject = dataArray.optJSONObject(i);
                String fourSectionName = dataObject.optString("fourthLevelCourseSectionName");
                if (!TextUtils.isEmpty(fourSectionName)) {
                    fourthLevelSectionNames.add(fourSectionName);
                }

                if (dataObject.has("list")) {
                    IntensiveItemInfo intensiveItemInfo = new IntensiveItemInfo(dataObject);
                    intensiveItems.add(intensiveItemInfo);
                }
            }
        }
    }
}
