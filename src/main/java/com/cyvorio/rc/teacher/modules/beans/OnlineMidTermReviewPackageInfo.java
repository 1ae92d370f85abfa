/*
 * Reads the "data" array into review-package entries of type
 * OnlineReviewPackageInfo.ReviewPackageInfo. Server keys are mapped onto that type's fields, with
 * "title" going to both packageName and displayTitle and "knowledge" going to knowledgeText. Each
 * package's question ids are kept in a list whose toString yields JSON-style array text.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMidTermReviewPackageInfo extends BaseObject implements Serializable {
    public String packageList;


    /**
     * Null until a response with a "data" array is parsed, and replaced by each such parse.
     */
    public ArrayList<OnlineReviewPackageInfo.ReviewPackageInfo> reviewPackages;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            reviewPackages = new ArrayList<>();
            for (int i = 0;i < array.length();i++) {
                JSONObject object = array.optJSONObject(i);
                OnlineReviewPackageInfo.ReviewPackageInfo reviewPackageInfo = new OnlineReviewPackageInfo.ReviewPackageInfo();
                reviewPackageInfo.type = object.optInt("type");
                reviewPackageInfo.packageId = object.optString("packageId");
                reviewPackageInfo.packageName = object.optString("title");
                // displayTitle starts as a copy of title, so later changes to it leave packageName as
                // it came.
                reviewPackageInfo.displayTitle = object.optString("title");
                reviewPackageInfo.knowledgeText = object.optString("knowledge");
                reviewPackageInfo.avgRate = object.optInt("avgRate");
                reviewPackageInfo.questionNum = object.optInt("questionNum");
                reviewPackageInfo.estSpendTime = object.optInt("estSpendTime");
                JSONArray questionList = object.optJSONArray("questionList");
                // questionIds stays null when the element has no "questionList" array.
                if (questionList != null) {
                    // toString renders the ids as a JSON string array
                    reviewPackageInfo.questionIds = new ArrayList<String>(questionList.length()) {
                        @Override
                        public String toString() {
                            // Example: ids a and b give ["a","b"], and an empty list gives []. The
                            // ids are written as they are, without escaping.
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("[");
                            for (int x = 0; x < size(); x++) {
                                // A comma goes before every id except the first.
                                if (x != 0) {
                                    buffer.append(",");
                                }
                                buffer.append("\"");
                                buffer.append(get(x));
                                buffer.append("\"");
                            }
                            buffer.append("]");
                            return buffer.toString();
                        }
                    };
                    // optString turns each entry into text, so numeric ids are kept as their
                    // string form.
                    for (int j = 0;j<questionList.length();j++) {
                        reviewPackageInfo.questionIds.add(questionList.optString(j));
                    }
                }
                reviewPackages.add(reviewPackageInfo);
            }
        }
    }

}
