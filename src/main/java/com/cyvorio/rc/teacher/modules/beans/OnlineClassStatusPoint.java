/*
 * Parses a class learning-status summary: average right rate, spend time and commit rate, a
 * homework count, and two lists of course-section points. parse returns early, leaving both lists
 * null, when isAvailable() is false or data is missing. Otherwise both lists are created, and a
 * list stays empty when its array key is absent. sections1 and sections2 are built in the same
 * way.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassStatusPoint extends BaseObject {
    // 平均正确率
    public int avgRightRate;
    // 平均用时
    public double avgSpendTime;
    // 平均提交率
    public int avgCommitRate;
    public List<Point> sections1;
    public List<Point> sections2;
    public int homeworkCount;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (!isAvailable()) {
            return;
        }

        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }

        homeworkCount = data.optInt("homeworkCount");
        // optInt truncates the value, so 87.6 becomes 87 for avgRightRate and avgCommitRate, while
        // each point's avgRightRate below keeps its double value.
        avgRightRate = data.optInt("avgRightRate");
        // optDouble returns NaN, not 0, when avgSpendTime is missing.
        avgSpendTime = data.optDouble("avgSpendTime");
        avgCommitRate = data.optInt("avgCommitRate");

        JSONArray sections1Array = data.optJSONArray("sections1");
        sections1 = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array runs zero iterations and
        // leaves the new list empty.
        for (int i = 0; sections1Array != null && i < sections1Array.length(); i++) {
            Point point = new Point();
            JSONObject object = sections1Array.optJSONObject(i);
            point.courseSection2Id = object.optString("courseSection2Id");
            point.courseSection2Name = object.optString("courseSection2Name");
            point.courseSection3Id = object.optString("courseSection3Id");
            point.courseSection3Name = object.optString("courseSection3Name");
            point.avgRightRate = object.optDouble("avgRightRate");
            sections1.add(point);
        }

        JSONArray sections2Array = data.optJSONArray("sections2");
        sections2 = new ArrayList<>();
        for (int i = 0; sections2Array != null && i < sections2Array.length(); i++) {
            Point point = new Point();
            JSONObject object = sections2Array.optJSONObject(i);
            point.courseSection2Id = object.optString("courseSection2Id");
            point.courseSection2Name = object.optString("courseSection2Name");
            point.courseSection3Id = object.optString("courseSection3Id");
            point.courseSection3Name = object.optString("courseSection3Name");
            point.avgRightRate = object.optDouble("avgRightRate");
            sections2.add(point);
        }
    }

    public class Point {
        public String courseSection2Id;
        public String courseSection2Name;
        public String courseSection3Id;
        public String courseSection3Name;
        public double avgRightRate;
    }
}
