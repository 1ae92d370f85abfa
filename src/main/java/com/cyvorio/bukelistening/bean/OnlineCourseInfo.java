/*
 * Parses the course detail response into the course with its introduction and sections, the
 * current user's status with the students studying the course, and a productType number. Every
 * nested object is built through optObject, which substitutes an empty JSONObject for a missing
 * key. As a result course, userStatus, introduction and studyStudents are never null after
 * parsing, and missing strings become empty strings. The field initialisers run the same
 * constructors on empty objects, so an instance holds these defaults before parse, and a response
 * without data keeps them.
 */
package com.cyvorio.bukelistening.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情：课程和章节（data.course）、当前用户的状态（data.userStatus）、支付来源（data.productType）
 */
public class OnlineCourseInfo extends BaseObject implements Serializable {
    public CourseInfo course = new CourseInfo(new JSONObject());
    public UserStatus userStatus = new UserStatus(new JSONObject());
    /** 支付来源：0 打开课程支付页，其余打开支付场景 */
    public int productType;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            course = new CourseInfo(optObject(data, "course"));
            userStatus = new UserStatus(optObject(data, "userStatus"));
            // A missing or non-numeric productType gives 0.
            productType = data.optInt("productType");
        }
    }

    /**
     * Also substitutes an empty object when the key holds a non-object value, so nested
     * constructors never receive null.
     */
    private static JSONObject optObject(JSONObject parent, String key) {
        JSONObject object = parent.optJSONObject(key);
        return object == null ? new JSONObject() : object;
    }

    /**
     * Fields from data.course; prices stay strings as sent, and the counts are 0 when absent.
     */
    public static class CourseInfo implements Serializable {
        public String courseId;
        public String courseName;
        public String courseType;
        public String coverUrl;
        public String productId;
        public String price;
        public String originalPrice;
        public boolean isFinished;
        public int totalCount;
        public int updatedCount;
        public CourseContent introduction;
        public List<Section> sections = new ArrayList<>();

        public CourseInfo(JSONObject object) {
            courseId = object.optString("courseId");
            courseName = object.optString("courseName");
            courseType = object.optString("courseType");
            coverUrl = object.optString("coverUrl");
            productId = object.optString("productId");
            price = object.optString("price");
            originalPrice = object.optString("originalPrice");
            // isFinish is an int flag: only 1 means finished; 0, 2 or a missing key give false.
            isFinished = object.optInt("isFinish") == 1;
            totalCount = object.optInt("totalCount");
            updatedCount = object.optInt("updatedCount");
            introduction = new CourseContent(optObject(object, "introduction"));
            // sectionList is optional; without it, sections stays empty, otherwise it keeps the
            // response order.
            JSONArray array = object.optJSONArray("sectionList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    sections.add(new Section(array.optJSONObject(i)));
                }
            }
        }

        /**
         * 课程介绍：图和文字
         */
        public static class CourseContent implements Serializable {
            public String courseContentImage;
            public String description;
            public int playTimes;

            public CourseContent(JSONObject object) {
                courseContentImage = object.optString("courseContentImage");
                description = object.optString("description");
                playTimes = object.optInt("playTimes");
            }

            /** 介绍视图的内容：图在前，文字在后，空的不放 */
            public List<CourseDescription> toDescriptions() {
                List<CourseDescription> list = new ArrayList<>();
                if (!TextUtils.isEmpty(courseContentImage)) {
                    // 1 goes with the image and 2 with the text; for example, an image with an
                    // empty description yields a single entry of type 1, and both empty yields an
                    // empty list.
                    list.add(new CourseDescription(1, courseContentImage));
                }
                if (!TextUtils.isEmpty(description)) {
                    list.add(new CourseDescription(2, description));
                }
                return list;
            }
        }
    }

    /**
     * Flags from data.userStatus, sent as ints where only 1 means true, plus the studying
     * students.
     */
    public static class UserStatus implements Serializable {
        public boolean hasBought;
        public boolean hasListened;
        public StudyStudents studyStudents;

        public UserStatus(JSONObject object) {
            // hasBought 1 gives true; 0, any other number or a missing key give false.
            hasBought = object.optInt("hasBought") == 1;
            hasListened = object.optInt("hasListened") == 1;
            studyStudents = new StudyStudents(optObject(object, "studyStudents"));
        }
    }

    /** 在学的学生：人数和头像列表 */
    public static class StudyStudents implements Serializable {
        public String count;
        public List<OnlinePlayPageInfo.Student> students = new ArrayList<>();

        public StudyStudents(JSONObject object) {
            // count stays a string as sent and is not compared with the size of the list.
            count = object.optString("count");
            // The list is optional; without it, students stays empty, otherwise it keeps the
            // response order.
            JSONArray array = object.optJSONArray("list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    students.add(new OnlinePlayPageInfo.Student(array.optJSONObject(i)));
                }
            }
        }
    }
}
