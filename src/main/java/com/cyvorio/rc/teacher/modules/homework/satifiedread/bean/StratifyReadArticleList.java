/*
 * Parses the stratified reading article response. From the data object it reads the overall level,
 * the period range, an exam flag, the current item id, the article list and the course items. The
 * course whose itemId equals currentItemId becomes currentCourse. When data is absent nothing is
 * read, so the lists stay empty and the other fields keep their defaults.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StratifyReadArticleList extends BaseObject {

    public List<ArticleInfo> articleList = new ArrayList<>();
    public ArrayList<ReadCourse> courseList = new ArrayList<>();
    public ReadCourse currentCourse;
    public String currentItemId;
    public StratifyReadPeriodL periodL;
    public int scoreL;
    public boolean hasExam;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            scoreL = data.optInt("scoreL");
            periodL = new StratifyReadPeriodL(data.optJSONObject("periodL"));
            JSONArray periodArray = data.optJSONArray("allPeriodL");
            // Only the value 1 counts as true; a missing or other value gives false, and
            // hasAssigned below follows the same rule.
            hasExam = data.optInt("hasExam") == 1;
            currentItemId = data.optString("currentItemId");
            JSONArray articleArray = data.optJSONArray("articleList");
            if (articleArray != null) {
                for (int i = 0; i < articleArray.length(); i++) {
                    JSONObject object = articleArray.optJSONObject(i);
                    ArticleInfo articleInfo = new ArticleInfo();
                    articleInfo.questionId = object.optString("questionId");
                    articleInfo.courseSectionId = object.optString("courseSectionId");
                    articleInfo.mainQuestionId = object.optString("mainQuestionId");
                    articleInfo.articleName = object.optString("ariticleName");
                    articleInfo.coverImg = object.optString("coverImg");
                    articleInfo.scoreL = object.optString("scoreL");
                    articleInfo.hasAssigned = object.optInt("hasAssigned") == 1;
                    articleList.add(articleInfo);
                }
            }

            JSONArray itemList = data.optJSONArray("itemList");
            if (itemList != null) {
                for (int i = 0; i < itemList.length(); i++) {
                    ReadCourse course = new ReadCourse();
                    course.itemId = itemList.optJSONObject(i).optString("itemId");
                    course.itemName = itemList.optJSONObject(i).optString("itemName");
                    courseList.add(course);
                    // optString yields "" for a missing itemId, so itemId is never null here. If
                    // several items match, the last one wins; with no match, currentCourse stays
                    // null.
                    if (course.itemId.equals(currentItemId)) {
                        currentCourse = course;
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to an enclosing
     * StratifyReadArticleList.
     */
    public class ArticleInfo{

        public String questionId;
        public String courseSectionId;
        public String mainQuestionId;
        public String articleName;
        public String coverImg;
        public String scoreL;
        public boolean hasAssigned;

        /**
         * Articles with the same non-empty mainQuestionId are equal, and the adapter's contains
         * and remove calls depend on this. With an empty or null id, or an argument that is not an
         * ArticleInfo, equality falls back to identity.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || TextUtils.isEmpty(mainQuestionId)) {
                return super.equals(obj);
            }
            if (obj instanceof ArticleInfo) {
                return mainQuestionId.equals(((ArticleInfo) obj).mainQuestionId);
            }
            return super.equals(obj);
        }
    }
    /**
     * One course item from itemList, identified by itemId and shown by itemName.
     */
    public class ReadCourse implements Serializable {

        public String itemId;
        public String itemName;
    }
}
