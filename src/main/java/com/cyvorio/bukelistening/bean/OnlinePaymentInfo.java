/*
 * Parses the payment page response into course details and the students currently learning. parse
 * reads "data" and builds CourseInfo first, then Learning. Both constructors call methods on the
 * JSON object they are given. CourseInfo builds its course content with
 * OnlineCourseInfo.CourseInfo.CourseContent, and Learning builds each learner as an
 * OnlinePlayPageInfo.Student.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class OnlinePaymentInfo extends BaseObject implements Serializable {
    public Learning learning;
    public CourseInfo courseInfo;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without "data" the fields stay unset. "courseInfo" and "learning" are read without null
        // checks, so both must be present when "data" is.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) return;
        courseInfo = new CourseInfo(data.optJSONObject("courseInfo"));
        learning = new Learning(data.optJSONObject("learning"));
    }

    /**
     * 同学们正在学
     */
    public static class Learning {
        /**
         * Taken from "number", separately from the entries of "list", so it can differ from
         * students.size().
         */
        public int studentCount;
        public List<OnlinePlayPageInfo.Student> students = new ArrayList<>();

        public Learning(JSONObject jsonObject) {
            studentCount = jsonObject.optInt("number");
            JSONArray studentsArray = jsonObject.optJSONArray("list");
            // "list" is read without a null check here, unlike "sectionList" in CourseInfo.
            for (int i = 0; i < studentsArray.length(); i++) {
                JSONObject student = studentsArray.optJSONObject(i);
                OnlinePlayPageInfo.Student item = new OnlinePlayPageInfo.Student(student);
                students.add(item);
            }
        }
    }

    /**
     * 课程信息
     */
    public static class CourseInfo {
        public String productId;
        public String productTitle;
        public String productDesc;
        public String price;
        public boolean finished;
        public int totalNum;
        public int updateNum;
        public String courseName;
        public String courseId;
        public String courseCoverImage;
        public OnlineCourseInfo.CourseInfo.CourseContent courseContent;
        public boolean showPopWindow;
        public List<Section> sectionList = new ArrayList<>();

        public CourseInfo(JSONObject item) {
            productId = item.optString("productId");
            productTitle = item.optString("productTitle");
            productDesc = item.optString("productDesc");
            price = item.optString("price");
            // The two flags "isFinish" and "isPopWindow" are true only when they read as 1; a
            // missing key gives 0 and false.
            finished = item.optInt("isFinish") == 1;
            totalNum = item.optInt("totalNum");
            updateNum = item.optInt("updateNum");
            courseName = item.optString("courseName");
            courseId = item.optString("courseId");
            courseCoverImage = item.optString("courseCoverImage");
            // Built from the "courseContent" object by OnlineCourseInfo.CourseInfo.CourseContent.
            courseContent = new OnlineCourseInfo.CourseInfo.CourseContent(item.optJSONObject("courseContent"));
            showPopWindow = item.optInt("isPopWindow") == 1;
            JSONArray sectionArray = item.optJSONArray("sectionList");
            // A missing "sectionList" leaves sectionList empty; non-object entries become Section
            // items built from null.
            if (sectionArray != null) {
                for (int i = 0; i < sectionArray.length(); i++) {
                    JSONObject section = sectionArray.optJSONObject(i);
                    Section sectionItem = new Section(section);
                    sectionList.add(sectionItem);
                }
            }
        }

        public static class CourseContent {
            public String courseContentImage;
            public String description;
            public int playTimes;

            /**
             * Reads playTimes, description and courseContentImage from courseContent, which must
             * be non-null.
             */
            public CourseContent(JSONObject courseContent) {
                playTimes = courseContent.optInt("playTimes");
                description = courseContent.optString("description");
                courseContentImage = courseContent.optString("courseContentImage");
            }
        }
    }
}
