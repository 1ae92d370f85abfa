/*
 * Parses the unit review packages response, where data is an array of outer groups, each with a
 * type. A group's list holds sections, and each section's list holds packages. The packages from
 * all sections of a group are flattened into one list on the group's sections field, and each
 * package carries its section id and name. Each package id is built as sectionId_type. Question
 * ids are kept in a list whose toString prints a JSON-style array of quoted strings.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineNewUnitReviewPackageInfo extends BaseObject implements Serializable {
    /**
     * Null when data is not an array.
     */
    public ArrayList<ReviewOuterPackageInfo> packages;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray dataArray = json.optJSONArray("data");
        if (dataArray != null) {
            packages = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject itemObj = dataArray.optJSONObject(i);
                ReviewOuterPackageInfo outerPackage = new ReviewOuterPackageInfo();
                outerPackage.type = itemObj.optInt("type");
                outerPackage.typeName = itemObj.optString("typeName");
                JSONArray sectionArray = itemObj.optJSONArray("list");
                if (sectionArray != null) {
                    ArrayList<OnlineReviewPackageInfo.ReviewPackageInfo> result = new ArrayList<>();
                    for (int k = 0; k < sectionArray.length(); k++) {
                        JSONObject sectionItem = sectionArray.optJSONObject(k);
                        String sectionId = sectionItem.optString("sectionId");
                        String sectionName = sectionItem.optString("sectionName");
                        JSONArray packageList = sectionItem.optJSONArray("list");
                        if (packageList != null) {
                            for (int j = 0; j < packageList.length(); j++) {
                                JSONObject packageObj = packageList.optJSONObject(j);
                                OnlineReviewPackageInfo.ReviewPackageInfo info = new OnlineReviewPackageInfo.ReviewPackageInfo();
                                info.courseSectionId = sectionId;
                                info.type = packageObj.optInt("type");
                                // For example, section "s12" with type 3 gives packageId "s12_3",
                                // so two packages of the same type in the same section get the
                                // same id.
                                info.packageId = sectionId + "_" + info.type;
                                info.sectionName4 = sectionName;
                                info.packageName = packageObj.optString("title");
                                info.knowledgeText = packageObj.optString("knowledge");
                                // optInt truncates a fractional rate, so 87.6 becomes 87.
                                info.avgRate = packageObj.optInt("avgRate");
                                info.questionNum = packageObj.optInt("questionNum");
                                info.estSpendTime = packageObj.optInt("estSpendTime");
                                JSONArray questionIds = packageObj.optJSONArray("questionList");
                                if (questionIds != null) {
                                    // The anonymous subclass overrides toString so that the ids a
                                    // and b print as ["a","b"], which keeps the list usable
                                    // directly as JSON text.
                                    info.questionIds = new ArrayList<String>(questionIds.length()) {
                                        @Override
                                        public String toString() {
                                            StringBuffer sb = new StringBuffer();
                                            sb.append("[");
                                            for (int i = 0; i < size(); i++) {
                                                if (i != 0) {
                                                    sb.append(",");
                                                }
                                                sb.append("\"");
                                                sb.append(get(i));
                                                sb.append("\"");
                                            }
                                            return sb.append("]").toString();
                                        }
                                    };
                                    for (int q = 0; q < questionIds.length(); q++) {
                                        info.questionIds.add(questionIds.optString(q));
                                    }
                                }
                                JSONArray arrSection = packageObj.optJSONArray("courseSection3");
                                if (arrSection != null) {
                                    for (int index = 0; index < arrSection.length(); index++) {
                                        // courseSections must already be a list when
                                        // ReviewPackageInfo is constructed, because entries are
                                        // appended to it here.
                                        info.courseSections.add(arrSection.optString(index));
                                    }
                                }
                                result.add(info);
                            }
                        }
                    }
                    // sections stays null for a group without a list array, and is empty when its
                    // sections hold no packages.
                    outerPackage.sections = result;
                }
                packages.add(outerPackage);
            }
        }
    }

    /**
     * One outer group. parse fills only type, typeName and sections; packageList and title keep
     * their defaults.
     */
    public static class ReviewOuterPackageInfo implements Serializable {
        public ArrayList<String> packageList = new ArrayList<>();
        public String title;

        public int type;
        public String typeName;
        public ArrayList<OnlineReviewPackageInfo.ReviewPackageInfo> sections;
    }
}
