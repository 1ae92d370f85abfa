/*
 * Holds one recommended homework package, with type code 1000 in the recommendation list. The
 * constructor copies each JSON key into the field of the same name. The only derived value is
 * recommendStar, which is halved after reading. A null object leaves every field at its default.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendHomeworkItem extends BaseRecommendHomeworkInfo implements Serializable {
    public String chapterId;
    public String sectionName;
    /**
     * customized and checked are not read from JSON and stay false unless a caller sets them.
     */
    public boolean customized;
    public String title;
    public String label;
    public String reason;
    public String knowledgePoint;
    public String description;
    /**
     * A data value read from the key "type"; it is separate from the fixed code returned by
     * getType.
     */
    public int type;
    public String name;
    public String packId;
    public String category;
    public String pageId;
    public String packType;

    public String packageId;
    public String packageTitle;
    public int packageType;
    public String categoryDesc;
    public int categoryNumber;
    /**
     * Read with optLong, so a numeric string such as "12" is also converted, and an absent key
     * gives 0.
     */
    public long cityId;
    public long classId;
    public String courseSection2;
    public String courseSection3;
    public int difficulty;
    public int grade;
    public int qtype;
    public int questionCount;
    public int rank;
    public String scene;
    public String sectionDesc;
    public String typeName;
    public float recommendStar;
    public String recommendReason;
    public String teacherId;
    public int maxQuestionCount;
    public String style;
    public boolean checked;
    public String reasonScene;

    public RecommendHomeworkItem(JSONObject data) {
        if (data != null) {
            packageId = data.optString("packageId");
            packageTitle = data.optString("packageTitle");
            packageType = data.optInt("packageType");
            categoryDesc = data.optString("categoryDesc");
            categoryNumber = data.optInt("categoryNumber");
            cityId = data.optLong("cityId");
            classId = data.optLong("classId");
            courseSection2 = data.optString("courseSection2");
            courseSection3 = data.optString("courseSection3");
            difficulty = data.optInt("difficulty");
            grade = data.optInt("grade");
            qtype = data.optInt("qtype");
            questionCount = data.optInt("questionCount");
            rank = data.optInt("rank");
            scene = data.optString("scene");
            sectionDesc = data.optString("sectionDesc");
            typeName = data.optString("typeName");
            // optDouble gives NaN for an absent key, and NaN halved stays NaN. A present value of
            // 7 becomes 3.5 after the division below.
            recommendStar = (float) data.optDouble("recommendStar");
            recommendStar = recommendStar / 2;
            recommendReason = data.optString("recommendReason");
            teacherId = data.optString("teacherId");
            maxQuestionCount = data.optInt("maxQuestionCount");
            style = data.optString("style");
            reasonScene = data.optString("reasonScene");
            title = data.optString("title");
            label = data.optString("label");
            reason = data.optString("reason");
            knowledgePoint = data.optString("knowledgePoint");
            description = data.optString("description");
            type = data.optInt("type");
            name = data.optString("name");
            packId = data.optString("packId");
            category = data.optString("category");
            pageId = data.optString("pageId");
            packType = data.optString("packType");
        }
    }

    @Override
    public int getType() {
        return 1000;
    }
}
