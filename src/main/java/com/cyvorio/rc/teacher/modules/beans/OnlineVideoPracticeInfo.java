/*
 * Parses a video-course response into two lists of VideoPackageItem: courseList, which flattens
 * every section's packages in order, and recommendList, built from the first recommendation group
 * only. It also reads session and last-relation fields from "data". Both lists are handled by
 * parsePackage, which reads the package fields and then parses the nested "packBody" JSON string
 * for the video details.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选微课（配刷题）
 */
public class OnlineVideoPracticeInfo extends BaseObject implements Serializable {
    public String sessionKey;
    public String sessionToken;



    /**
     * Stays null when "courseList" is missing or empty, so callers must check for null before use.
     */
    public ArrayList<VideoPackageItem> courseList;
    /**
     * Stays null unless the first recommendation group has a non-empty "packageList".
     */
    public ArrayList<VideoPackageItem> recommendList;
    public String lastRelateId;
    public String lastRelateRecommendId;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject datas = json.optJSONObject("data");

        if (datas != null) {
            lastRelateId = datas.optString("lastRelateId");
            lastRelateRecommendId = datas.optString("lastRelateRecommendId");
            sessionKey = datas.optString("sessionKey");
            sessionToken = datas.optString("sessionToken");

            //课程内容
            JSONArray courseListArray = datas.optJSONArray("courseList");
            // Each section's id and name are copied onto every one of its packages, so the list
            // needs no separate section rows.
            if (courseListArray != null && courseListArray.length() > 0) {
                courseList = new ArrayList<>();
                for (int i = 0; i < courseListArray.length(); i++) {
                    JSONObject object = courseListArray.optJSONObject(i);
                    int courseSectionId = object.optInt("courseSectionId");
                    String sectionName = object.optString("sectionName");

                    JSONArray packageList = object.optJSONArray("packageList");

                    if (packageList != null) {
                        for (int j = 0; j < packageList.length(); j++) {
                            JSONObject packageInfo = packageList.optJSONObject(j);
                            VideoPackageItem item = new VideoPackageItem();
                            item.courseSectionId = courseSectionId;
                            item.sectionName = sectionName;
                            parsePackage(packageInfo, item);
                            // Marks the first package of each section; for example, a section with
                            // three packages gives sectionFirst values 1, 0, 0.
                            if (j == 0) {
                                item.sectionFirst = 1;
                            }
                            courseList.add(item);
                        }
                    }
                }
            }

            //推荐课程
            JSONArray recommendPackageList = datas.optJSONArray("recommendPackageList");
            if (recommendPackageList != null && recommendPackageList.length() > 0) {
                // Only index 0 is read; any further recommendation groups are ignored.
                JSONObject recommendObject = recommendPackageList.optJSONObject(0);
                JSONArray packageList = recommendObject.optJSONArray("packageList");
                if (packageList != null && packageList.length() > 0) {
                    recommendList = new ArrayList<>();
                    for (int i = 0; i < packageList.length(); i++) {
                        VideoPackageItem item = new VideoPackageItem();
                        item.isRecommend = true;
                        JSONObject object = packageList.optJSONObject(i);
                        parsePackage(object, item);
                        recommendList.add(item);
                    }
                }
            }
        }
    }

    private void parsePackage(JSONObject jsonObject, VideoPackageItem item) {
        // Reads the package fields first, so they stay set even if the packBody parse below fails.
        item.questionPackId = jsonObject.optInt("questionPackId");
        item.questionPackType = jsonObject.optInt("questionPackType");
        item.packName = jsonObject.optString("packName");
        item.estSpendTime = jsonObject.optInt("estSpendTime");
        item.packBody = jsonObject.optString("packBody");
        JSONArray questionListArray = jsonObject.optJSONArray("questionList");
        if (questionListArray != null) {
            int length = questionListArray.length();
            // Each id is taken with optString, so numeric ids are kept in their string form and
            // appended to the item's list in source order.
            for (int i = 0; i < length; i++) {
                String questionId = questionListArray.optString(i);
                item.questionIds.add(questionId);
            }
        }
        //解析packBody
        try {
            // The package body is itself a JSON string with capitalised keys; if it is missing or
            // not valid JSON, the exception is caught and timeLength, videoUrl and the other video
            // fields keep their defaults.
            JSONObject packBodyObject = new JSONObject(item.packBody);
            item.timeLength = packBodyObject.optLong("TimeLength");
            item.videoUrl = packBodyObject.optString("VideoUrl");
            item.videoCover = packBodyObject.optString("VideoCover");
            item.brief = packBodyObject.optString("Brief");
            item.questionCount = packBodyObject.optInt("QuestionCount");
            item.source = packBodyObject.optString("source");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Filled for both course and recommendation entries; isRecommend is set only on the
     * recommendation path, and courseSectionId, sectionName and sectionFirst only on the course
     * path.
     */
    public static class VideoPackageItem implements Serializable {
        public String packageName;
        public String summary;
        public String packageId;
        public String categoryId;
        public String categoryName;
        public boolean isSelected;
        public int itemType;
        public String sectionId;
        public int selectedCount;
        public String name;
        public String sourceType;

        public boolean isRecommend;
        public String videoUrl;
        public String videoCover;
        /**
         * Created empty with each item, so parsePackage can append ids without a null check.
         */
        public List<String> questionIds = new ArrayList<>(0);
        public int questionPackType;
        public String packName;
        public String brief;

        /**
         * 推荐答题时长
         */
        public int estSpendTime = 0;

        /**
         * packBody JSON，包含视频信息和题目数量
         */
        public String packBody;
        /**
         * 视频时长
         */
        public long timeLength;
        /**
         * 题目数量
         */
        public int questionCount;


        public int extraCount;

        public int questionPackId;
        public String source;
        public int courseSectionId;

        public String sectionName;
        /**
         * 知识点组内第一项标志
         */
        public int sectionFirst;
    }
}
