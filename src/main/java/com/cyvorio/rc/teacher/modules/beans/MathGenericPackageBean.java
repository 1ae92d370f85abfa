/*
 * Holds one knowledge package read from a server JSON object. The caller supplies the course type
 * and the section's id and name, and the constructor fills the rest from the object, including the
 * list of question ids. questionListToJson turns that list back into a JSON array string. equals
 * and hashCode look only at packId, so two packages with the same packId match in lists and hash
 * sets even if they came from different sections.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @title：数学同步辅导-知识套餐
 */
public class MathGenericPackageBean implements Serializable {

    //1: 数学同步辅导课程 2: 基础课程  3：小语种  4：中小学辅导
    public int type;
    public int courseSectionId;   //课程详情id
    public int sectionId;
    public String sectionName;

    public String packId;
    public String title;
    public String desc;
    public int category;  // 默认考试题：1，  辅助定位题：2，，自定义：3

    public int questionNum;
    public int estSpendTime;

    public boolean hot = false;  // 显示为热门推荐
    public List<String> questionList = new ArrayList<>(0);  // 题目Id的集合，用 题目的Id 标识 该题目，

    public int selectedIndex = 0;

    /**
     * A null jsonObject leaves only type, sectionId and sectionName set. Missing keys fall back to
     * the opt* defaults, so strings become empty and numbers zero.
     */
    public MathGenericPackageBean(int type, int sectionId, String sectionName, JSONObject jsonObject) {
        this.type = type;
        this.sectionId = sectionId;
        this.sectionName = sectionName;
        if (jsonObject != null) {
            packId = jsonObject.optString("packId");
            courseSectionId = jsonObject.optInt("courseSectionId");

            // For type 2 the sectionId passed in is replaced by the package's own courseSectionId.
            // For example, sectionId 5 with courseSectionId 88 ends as 88; every other type keeps
            // the caller's value.
            if(type == 2){
               this.sectionId = courseSectionId;
            }
            // isHot must equal 1; a missing key gives 0 and so false.
            hot = 1 == jsonObject.optInt("isHot");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("desc");
            category = jsonObject.optInt("category");
            questionNum = jsonObject.optInt("questionNum");
            estSpendTime = jsonObject.optInt("estSpendTime");

            JSONArray questionArray = jsonObject.optJSONArray("questionList");
            if (questionArray != null) {
                for (int i = 0, count = questionArray.length(); i < count; i++) {
                    // optString coerces non-string entries, so a numeric id 123 is stored as
                    // "123".
                    String questionId = questionArray.optString(i);
                    questionList.add(questionId);
                }
            }
        }
    }

    /**
     * Builds the array in list order: ids "a" and "b" give the string ["a","b"], and an empty list
     * gives [].
     */
    public String questionListToJson() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < questionList.size(); i++) {
            jsonArray.put(questionList.get(i));
        }
        return jsonArray.toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        
        if (o == null || getClass() != o.getClass()){
            return false;
        }

        MathGenericPackageBean that = (MathGenericPackageBean) o;

        // java.util.Objects exists only from API level 19. Both branches compare packId
        // null-safely, so two null packIds are equal.
        if(Build.VERSION.SDK_INT >= 19){
            return Objects.equals(packId, that.packId);
        }else{
            return TextUtils.equals(packId, that.packId);
        }
    }

    @Override
    public int hashCode() {
        // The branches give different numbers for the same packId, since Objects.hash wraps it in
        // a one-element array and yields 31 + packId.hashCode(). A device takes the same branch on
        // every call, so equal objects still hash alike.
        if(Build.VERSION.SDK_INT >= 19){
            return Objects.hash(packId);
        }else{
            return TextUtils.isEmpty(packId) ? 0 : packId.hashCode();
        }
    }
}
