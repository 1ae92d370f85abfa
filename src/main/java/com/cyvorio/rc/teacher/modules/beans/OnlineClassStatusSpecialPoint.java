/*
 * Parses a class's special-practice summary: averages for class, city and province right rates,
 * spend time, a question count, and students grouped under result letters. Each resultLevel entry
 * adds one letter key and its student list to studentsByLetter, a LinkedHashMap, so iteration
 * follows the response order. parse stops before grouping when isAvailable() is false, when data
 * is missing, or when resultLevel is absent.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassStatusSpecialPoint extends BaseObject {
    // 平均正确率
    public double avgRightRate;
    // 平均用时
    public double avgSpendTime;
    // 平均城市正确率
    public double avgCityRightRate;
    // 平均省份正确率
    public double avgProvinceRightRate;
    // 题目总数
    public int totalQuestionNum;
    /**
     * A letter that appears twice replaces its earlier list but keeps its first position, because
     * put on an existing key does not change a LinkedHashMap's insertion order.
     */
    public Map<String, List<Student>> studentsByLetter = new LinkedHashMap<>();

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

        totalQuestionNum = data.optInt("totalQuestionNum");
        // Missing averages become NaN through optDouble rather than 0.
        avgRightRate = data.optDouble("avgRightRate");
        avgSpendTime = data.optDouble("avgSpendTime");
        avgCityRightRate = data.optDouble("avgCityRightRate");
        avgProvinceRightRate = data.optDouble("avgProvinceRightRate");
        JSONArray resultLevelArray = data.optJSONArray("resultLevel");
        if (resultLevelArray == null) {
            return;
        }

        for (int i = 0; i < resultLevelArray.length(); i++) {
            JSONObject object = resultLevelArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            String letter = object.optString("letter");
            if (letter == null) {
                continue;
            }
            List<Student> students = new ArrayList<>();
            JSONArray dataArray = object.optJSONArray("data");
            for (int j = 0; j < dataArray.length(); j++) {
                JSONObject stuObject = dataArray.optJSONObject(j);
                // Non-object entries are skipped, so a letter's list can be shorter than its data
                // array.
                if (stuObject == null) {
                    continue;
                }
                Student student = new Student();
                student.studentId = stuObject.optString("studentId");
                student.userName = stuObject.optString("userName");
                student.headPhoto = stuObject.optString("headPhoto");
                student.rightRate = stuObject.optDouble("rightRate");
                students.add(student);
            }
            studentsByLetter.put(letter, students);
        }
    }

    public class Student {
        public String studentId;
        public String userName;
        public String headPhoto;
        public double rightRate;
    }
}
