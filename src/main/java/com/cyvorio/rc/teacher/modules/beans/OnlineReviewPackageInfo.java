/*
 * Parses the list of review papers. Each element of data is a section whose list entries become
 * ReviewPackageInfo objects, appended to packages in response order. Each package records its
 * section id and name, a key built from the section and its type, its question ids and its related
 * course sections. packages is rebuilt on every parse and stays null when data is missing.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//获取复习试卷列表数据结构
public class OnlineReviewPackageInfo extends BaseObject implements Serializable {
    /**
     * packageList is not set by parse.
     */
    public ReviewPackageInfo packageList;

    public ArrayList<ReviewPackageInfo> packages;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return;
        }
        packages = new ArrayList<ReviewPackageInfo>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            JSONArray array1 = obj.optJSONArray("list");
            String sectionId = obj.optString("sectionId");
            String sectionName = obj.optString("sectionName");
            // A section without a list is skipped, so the id and name read above go unused for it,
            // and later sections are still read.
            if (array1 == null) {
                continue;
            }
            for (int j = 0; j < array1.length(); j++) {
                JSONObject obj1 = array1.optJSONObject(j);
                ReviewPackageInfo info = new ReviewPackageInfo();
                info.courseSectionId = sectionId;
                info.type = obj1.optInt("type");
                // Section "s7" with type 2 gives "s7_2", so two entries of the same type in one
                // section get the same packageId.
                info.packageId = sectionId + "_" + info.type;
                info.sectionName4 = sectionName;
                info.packageName = obj1.optString("title");
                info.knowledgeText = obj1.optString("knowledge");
                info.avgRate = obj1.optInt("avgRate");
                info.questionNum = obj1.optInt("questionNum");
                info.estSpendTime = obj1.optInt("estSpendTime");
                JSONArray array3 = obj1.optJSONArray("questionList");
                if (array3 != null) {
                    // The list is sized to the array and overrides toString to print the ids as a
                    // bracketed, comma-separated list of quoted strings with no spaces. For
                    // example, ids a and b print as ["a","b"]. When questionList is absent,
                    // questionIdList keeps its inherited value.
                    info.questionIdList = new ArrayList<String>(array3.length()) {
                        @Override
                        public String toString() {
                            StringBuffer sb = new StringBuffer();
                            sb.append('[');
                            for (int i = 0; i < size(); i++) {
                                if (i != 0) {
                                    sb.append(',');
                                }
                                sb.append('\"').append(get(i)).append('\"');
                            }
                            sb.append(']');
                            return sb.toString();
                        }
                    };
                    for (int k = 0; k < array3.length(); k++) {
                        // optString turns a numeric id into its string form, so ids given as
                        // numbers are still collected.
                        info.questionIdList.add(array3.optString(k));
                    }
                }
                JSONArray array4 = obj1.optJSONArray("courseSection3");
                if (array4 != null) {
                    for (int n = 0; n < array4.length(); n++) {
                        String courseSection3 = array4.optString(n);
                        // Course sections are appended in response order, and duplicates in the
                        // response are kept.
                        info.courseSections.add(courseSection3);
                    }
                }

                packages.add(info);
            }
        }
    }

    /**
     * parse fills only type, sectionName4, courseSections, avgRate and estSpendTime among the
     * fields declared here, plus inherited fields such as packageId and questionIdList. The other
     * fields keep their initial values.
     */
    public static class ReviewPackageInfo extends OnlineCourseTree.Course.SelectionPackage {
        public int questionCount;
        public ArrayList<String> selectedIds = new ArrayList<>();
        public ArrayList<String> selectedQuestions = new ArrayList<>();
        public int rightRate;
        public String estimatedTime;
        public String name;
        public ArrayList<String> selectedQuestionIds = new ArrayList<>();
        public String rangeKey;
        public String packageKey;

        public String sectionId;
        public String key;
        public String title;
        public String knowledge;
        public String displayTitle;
        public ArrayList<String> questionList = new ArrayList<>();

        public int type;
        public String sectionName4;
        public ArrayList<String> courseSections = new ArrayList<String>();

        public int avgRate;
        public int estSpendTime;
    }
}
