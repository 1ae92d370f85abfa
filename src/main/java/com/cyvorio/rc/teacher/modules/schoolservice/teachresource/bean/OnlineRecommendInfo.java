/*
 * Parses a recommendation response into banners, a quality-courseware block, activity entries, one
 * live course and a list of skill items. parse returns early when data is absent, which leaves
 * every object field null and schoolVip false. Otherwise, each array that is present becomes a
 * list of the matching nested item type. The quality block and the live course are always
 * constructed, even from a null JSON object. The nested item types read their keys with optString
 * and optInt, so a missing key yields a default instead of throwing.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveCourseListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRecommendInfo extends BaseObject {

    public boolean schoolVip;
    /**
     * The lists are null rather than empty when their array is absent.
     */
    public List<BannerItem> banners;
    public QualityCourseware qualityCourseware;
    public List<RecommendActivityItem> activities;
    public LiveCourseListItem liveCourse;
    public List<LiveCourseListItem> skillGetItems;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);

        JSONObject data = jsonObj.optJSONObject("data");
        if (null == data) {
            return;
        }

        this.schoolVip = jsonObj.optInt("schoolVip") == 1;
        JSONArray bannerArray = data.optJSONArray("banner");
        if (null != bannerArray) {
            this.banners = new ArrayList<>();
            for (int i = 0; i < bannerArray.length(); i++) {
                JSONObject json = bannerArray.optJSONObject(i);
                BannerItem bannerItem = new BannerItem(json);
                this.banners.add(bannerItem);
            }
        }

        JSONObject quality = data.optJSONObject("qualityCourseware");
        // This is built even when the qualityCourseware key is missing. After any parse that has
        // data, the field is therefore non-null, and in that case its items list is empty.
        this.qualityCourseware = new QualityCourseware(quality);

        JSONArray activityArray = data.optJSONArray("activity");
        if (null != activityArray) {
            this.activities = new ArrayList<>();
            for (int i = 0; i < activityArray.length(); i++) {
                JSONObject json = activityArray.optJSONObject(i);
                RecommendActivityItem activityItem = new RecommendActivityItem(json);
                this.activities.add(activityItem);
            }
        }

        JSONObject liveCourseJson = data.optJSONObject("liveCourse");
        // This is constructed from liveCourseJson even when that object is null.
        this.liveCourse = new LiveCourseListItem(liveCourseJson);

        JSONArray skillArray = data.optJSONArray("skillGet");
        if (null != skillArray) {
            this.skillGetItems = new ArrayList<>();
            for (int i = 0; i < skillArray.length(); i++) {
                JSONObject json = skillArray.optJSONObject(i);
                // Skill entries reuse the live-course item type.
                LiveCourseListItem skillItem = new LiveCourseListItem(json);
                this.skillGetItems.add(skillItem);
            }
        }
    }

    public static class RecommendActivityItem implements Serializable {
        public String activityId;
        public String tag;
        public String description;
        public String redirectValue;
        public int redirectType;

        public RecommendActivityItem(JSONObject jsonObject) {
            if (null != jsonObject) {
                // The id is read with optString, so a numeric id arrives in its text form.
                this.activityId = jsonObject.optString("id");
                this.tag = jsonObject.optString("tag");
                this.description = jsonObject.optString("description");
                this.redirectValue = jsonObject.optString("redirectValue");
                this.redirectType = jsonObject.optInt("redirectType");
            }
        }
    }

    public static class QualityCoursewareItem implements Serializable {
        public String itemId;
        public String cover;
        public String title;
        public String hotValue;
        public boolean showHot;
        public String url;

        public QualityCoursewareItem(JSONObject jsonObject) {
            if (null != jsonObject) {
                this.itemId = jsonObject.optString("id");
                this.cover = jsonObject.optString("cover");
                this.title = jsonObject.optString("title");
                // hotValue is kept as a string here, unlike CoursewareBean's integer hotValue.
                this.hotValue = jsonObject.optString("hotValue");
                this.showHot = jsonObject.optInt("showHot") == 1;
                this.url = jsonObject.optString("url");
            }
        }
    }

    /**
     * Unlike the other nested types, this class is not static. It can only be created through an
     * OnlineRecommendInfo instance, as parse does.
     */
    public class QualityCourseware implements Serializable {
        public boolean quality;
        public String version;
        public String subject;
        public String grade;
        public String volume;
        public String unit;
        public List<QualityCoursewareItem> items;

        public QualityCourseware(JSONObject jsonObject) {
            // items is created before the null check, so it is non-null even for a null JSON
            // object; quality then stays false.
            items = new ArrayList<>();
            if (null != jsonObject) {
                this.quality = jsonObject.optInt("isQualityCourseware") == 1;
                this.version = jsonObject.optString("version");
                this.subject = jsonObject.optString("subject");
                this.grade = jsonObject.optString("grade");
                this.volume = jsonObject.optString("volume");
                this.unit = jsonObject.optString("unit");

                JSONArray listArray = jsonObject.optJSONArray("lists");
                if (null != listArray) {
                    for (int i = 0; i < listArray.length(); i++) {
                        JSONObject json = listArray.optJSONObject(i);
                        QualityCoursewareItem item = new QualityCoursewareItem(json);
                        this.items.add(item);
                    }
                }
            }
        }
    }

    /***
     * 轮播items
     */
    public static class BannerItem implements Serializable {
        public String bannerId;
        public String imgUrl;
        public String redirectValue;
        public int redirectType;

        public BannerItem(JSONObject jsonObject) {
            if (null != jsonObject) {
                this.bannerId = jsonObject.optString("id");
                this.imgUrl = jsonObject.optString("imgUrl");
                this.redirectValue = jsonObject.optString("redirectValue");
                this.redirectType = jsonObject.optInt("redirectType");
            }
        }
    }
}
