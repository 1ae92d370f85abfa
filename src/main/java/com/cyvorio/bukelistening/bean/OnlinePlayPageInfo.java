/*
 * Holds the play page data for one course section, built from a JSON response. parse first hands
 * the whole response to BaseObject.parse, then reads the nested "data" object into the public
 * fields and fills three lists: course descriptions, students and sections. Student is the row
 * type for the studentList array. Callers read the public fields once parse returns.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePlayPageInfo extends BaseObject implements Serializable {

    public String productId;// 课程ID
    public String productTitle;// 课程标题
    public String productDesc;// 课程描述
    public String price;// 课程价格
    public String sectionId;// 课节Id
    public String sectionName;
    public int sectionNumber;
    public String courseId;
    public int status;// 课程状态
    public boolean collected;// 是否已收藏
    public boolean shared;// 是否已经分享
    public boolean radio;// 是不是广播课
    public String audioUrl;// 播放音频的url
    public String coverUrl;// 封面url
    public long totalTime;// 时长
    public String courseName;// 课程名称
    public String fromUserName;
    public String fromHeadPhoto;
    public int listenCount;// 有多少人在听课
    public int subscribeCount;// 多少人订阅了
    /**
     * These lists start empty and parse only appends to them, so parsing twice into one instance
     * keeps the entries from the first call.
     */
    public List<CourseDescription> courseDescriptions = new ArrayList<CourseDescription>();
    //关联学员列表
    public List<Student> students = new ArrayList<Student>();
    public List<Section> sections = new ArrayList<Section>();
    public int grayStatus;
    /** 支付来源，支付页按它区分入口 */
    public int productType;
    /** 音频地址的签名，下载时拼进地址 */
    public String signature;
    public boolean canShare;
    /** 1正常播放，2试听结束，3被赠送的试听 */
    public int playType;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Without a "data" object every field keeps its default: null strings, zero numbers, false
        // flags and empty lists.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        grayStatus = data.optInt("grayStatus");
        productType = data.optInt("productType");
        // A missing string key comes back from optString as an empty string rather than null.
        signature = data.optString("signature");
        // Integer flags become booleans by comparing with 1. A missing key reads as 0 and so gives
        // false, and a value such as 2 is false too. isCollection, isRadio and isShare follow the
        // same rule.
        canShare = data.optInt("canShare") == 1;
        playType = data.optInt("playType");
        productId = data.optString("productId");
        productTitle = data.optString("productTitle");
        productDesc = data.optString("productDesc");
        price = data.optString("price");
        courseId = data.optString("courseId");
        sectionId = data.optString("sectionId");
        sectionName = data.optString("sectionName");
        sectionNumber = data.optInt("sectionNumber");
        collected = data.optInt("isCollection") == 1 ? true : false;
        radio = data.optInt("isRadio") == 1 ? true : false;
        audioUrl = data.optString("audioUrl");
        coverUrl = data.optString("coverUrl");
        courseName = data.optString("courseName");
        subscribeCount = data.optInt("subscribeCount");
        // Each array entry is passed to CourseDescription as it stands, in array order.
        JSONArray array = data.optJSONArray("courseDescription");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                CourseDescription description = new CourseDescription(object);
                courseDescriptions.add(description);
            }
        }
        status = data.optInt("status");
        shared = data.optInt("isShare") == 1 ? true : false;
        totalTime = data.optLong("totalTime");
        fromHeadPhoto = data.optString("fromHeadPhoto");
        fromUserName = data.optString("fromUserName");
        listenCount = data.optInt("listenCount");
        // Entries that are not JSON objects are skipped, so this list can be shorter than
        // studentList.
        JSONArray students = data.optJSONArray("studentList");
        if (students != null) {
            for (int i = 0; i < students.length(); i++) {
                JSONObject jsonObject = students.optJSONObject(i);
                if (jsonObject != null) {
                    Student student = new Student(jsonObject);
                    this.students.add(student);
                }
            }
        }
        // This follows the same rule as studentList: non-object entries are dropped, and each
        // remaining one goes through the Section JSON constructor.
        JSONArray sections = data.optJSONArray("sectionList");
        if (sections != null) {
            for (int i = 0;i< sections.length();i++) {
                JSONObject jsonObject = sections.optJSONObject(i);
                if (jsonObject != null) {
                    Section section = new Section(jsonObject);
                    this.sections.add(section);
                }
            }
        }
    }

    /**
     * One student linked to the course. Each field is read with optString, so an absent key gives
     * an empty string.
     */
    public static class Student implements Serializable {
        public String userId;
        public String headPhoto;
        public String userName;

        public Student(JSONObject object) {
            userId = object.optString("userId");
            headPhoto = object.optString("headPhoto");
            userName = object.optString("userName");
        }
    }
}
