/*
 * Parses the home screen response. parse reads the "data" object and fills one field or list per
 * section: banners, radio, subscriptions, categories with courses, categories with student lists,
 * middle categories, the user's own rank with the leaderboard, messages, and an update window.
 * Each section item is built by a nested class whose constructor reads its own keys with optString
 * or optInt. Missing keys therefore become empty strings or 0, and a null item object leaves that
 * item's fields null. Lists start empty at construction, and parse only appends to them.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * When jsonObject or its "data" is null, all fields keep their defaults: taskStatus 0, lists
 * empty, and object fields null.
 */
public class BukeHomeInfo extends BaseObject implements Serializable {
    // 任务状态
    public int taskStatus;
    // 当前时间
    public String nowTime;
    // 首页顶部banner列表
    public List<BannerList> bannerList = new ArrayList<>();
    // 广播
    public Radio radio;
    // 订阅
    public List<Subscribe> subscribeList = new ArrayList<>();
    // 各类课程分类
    public List<CateList> cateList = new ArrayList<>();
    // 带学生头像的课程列表
    public List<CatePeople> catePeopleList = new ArrayList<>();
    // 中间分类
    public List<CateMiddle> cateMiddleList = new ArrayList<>();
    // 我的排名信息
    public RankList myRank;
    // 排行榜
    public List<RankList> rankList = new ArrayList<>();
    // 消息
    public List<Message> messageList = new ArrayList<>();
    // 更新窗口
    public UpdateWindow updateWindow;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // This parse accepts a null jsonObject after super.parse has run.
        if (jsonObject != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                // optInt gives 0 when "taskStatus" is missing or not numeric.
                taskStatus = data.optInt("taskStatus");
                nowTime = data.optString("nowTime");
                // Array keys do not always match field names: "subscribe", "catePeople",
                // "cateMiddle" and "message" fill the matching ...List fields, and "rankList" is
                // an object, not an array.
                JSONArray jsonArray = data.optJSONArray("bannerList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject(i) returns null for a non-object entry; the item is still
                        // added, with all its fields null.
                        BannerList bannerInfo = new BannerList(jsonArray.optJSONObject(i));
                        bannerList.add(bannerInfo);
                    }
                }

                JSONObject radioObject = data.optJSONObject("radio");
                // A Radio is created even when "radio" is absent, so radio is non-null whenever
                // "data" was present; its fields are null in that case.
                radio = new Radio(radioObject);

                JSONArray subscribeArray = data.optJSONArray("subscribe");
                if (subscribeArray != null && subscribeArray.length() > 0) {
                    for (int i = 0; i < subscribeArray.length(); i++) {
                        Subscribe subscribe = new Subscribe(subscribeArray.optJSONObject(i));
                        subscribeList.add(subscribe);
                    }
                }

                JSONArray cateListArray = data.optJSONArray("cateList");
                if (cateListArray != null && cateListArray.length() > 0) {
                    for (int i = 0; i < cateListArray.length(); i++) {
                        CateList cate = new CateList(cateListArray.optJSONObject(i));
                        cateList.add(cate);
                    }
                }

                JSONArray catePeopleArray = data.optJSONArray("catePeople");
                if (catePeopleArray != null && catePeopleArray.length() > 0) {
                    for (int i = 0; i < catePeopleArray.length(); i++) {
                        CatePeople cate = new CatePeople(catePeopleArray.optJSONObject(i));
                        catePeopleList.add(cate);
                    }
                }

                JSONArray cateMiddleArray = data.optJSONArray("cateMiddle");
                if (cateMiddleArray != null && cateMiddleArray.length() > 0) {
                    for (int i = 0; i < cateMiddleArray.length(); i++) {
                        CateMiddle cateMiddle = new CateMiddle(cateMiddleArray.optJSONObject(i));
                        cateMiddleList.add(cateMiddle);
                    }
                }

                // "rankList" holds a "myself" object and a "list" array. myRank stays null without
                // "myself", and the list stays empty without "list".
                JSONObject rankListObject = data.optJSONObject("rankList");
                if (rankListObject != null) {
                    JSONObject myselfObject = rankListObject.optJSONObject("myself");
                    if (myselfObject != null) {
                        myRank = new RankList(myselfObject);
                    }
                    JSONArray rankArray = rankListObject.optJSONArray("list");
                    if (rankArray != null && rankArray.length() > 0) {
                        for (int i = 0; i < rankArray.length(); i++) {
                            RankList rank = new RankList(rankArray.optJSONObject(i));
                            rankList.add(rank);
                        }
                    }
                }

                JSONArray messageArray = data.optJSONArray("message");
                if (messageArray != null && messageArray.length() > 0) {
                    for (int i = 0; i < messageArray.length(); i++) {
                        Message message = new Message(messageArray.optJSONObject(i));
                        messageList.add(message);
                    }
                }

                JSONObject updateWindowObject = data.optJSONObject("updateWindow");
                // Like radio, updateWindow is always created once "data" exists, even with empty
                // fields.
                updateWindow = new UpdateWindow(updateWindowObject);

            }
        }
    }

    /**
     * A non-static inner class, so it can only be built with an enclosing BukeHomeInfo instance,
     * as parse does.
     */
    public class BannerList extends BaseObject implements Serializable {
        // banner主键ID
        public String bannerId;
        // 封面
        public String coverUrl;
        // h5地址
        public String h5Url;
        // 描述
        public String name;

        public BannerList(JSONObject object) {
            if (object != null) {
                coverUrl = object.optString("coverUrl");
                h5Url = object.optString("h5Url");
                name = object.optString("name");
                bannerId = object.optString("bannerId");
            }
        }
    }

    /**
     * Static, unlike most siblings, so other beans such as BukeRadioListInfo can build it without
     * a BukeHomeInfo.
     */
    public static class Radio extends BaseObject implements Serializable {
        // 收听人数
        public String listenCount;
        // 收听时间
        public String listenTime;
        // 开始时间
        public String openTime;
        // 课程ID
        public String courseId;
        // 章节ID
        public String sectionId;
        // 播放地址
        public String audioUrl;
        // 章节名称
        public String sectionName;
        // 章节序号
        public String sectionNumber;
        // 是否显示红点
        public boolean redPoint;
        // 封面图片
        public String coverUrl;

        public Radio(JSONObject object) {
            if (object != null) {
                openTime = object.optString("openTime");
                courseId = object.optString("courseId");
                sectionId = object.optString("sectionId");
                audioUrl = object.optString("audioUrl");
                sectionName = object.optString("sectionName");
                sectionNumber = object.optString("sectionNumber");
                coverUrl = object.optString("coverUrl");
                listenCount = object.optString("listenCount");
                listenTime = object.optString("listenTime");
                // redPoint is true only when "redPoint" reads as the integer 1; a missing key
                // reads as 0 and gives false.
                redPoint = object.optInt("redPoint") == 1;
            }
        }
    }

    public class Subscribe extends BaseObject implements Serializable {
        // 课程ID
        public String courseId;
        // 课程名称
        public String courseName;
        // 章节序号
        public String sectionNumber;
        // 章节名称
        public String sectionName;
        // 封面
        public String coverUrl;
        // 开始时间
        public String openTime;
        // 章节ID
        public String sectionId;

        public Subscribe(JSONObject object) {
            if (object != null) {
                courseId = object.optString("courseId");
                courseName = object.optString("courseName");
                sectionNumber = object.optString("sectionNumber");
                sectionName = object.optString("sectionName");
                coverUrl = object.optString("coverUrl");
                openTime = object.optString("openTime");
                sectionId = object.optString("sectionId");
            }
        }
    }

    public class CateList extends BaseObject implements Serializable {
        // 课程分类ID
        public String cateId;
        // 课程分类名称
        public String name;
        public List<CourseList> courseList = new ArrayList<>();

        /**
         * Reads the category's id and name, then its nested "courseList" array into CourseList
         * items; a missing or empty array leaves courseList empty.
         */
        public CateList(JSONObject object) {
            if (object != null) {
                cateId = object.optString("cateId");
                name = object.optString("name");
                JSONArray jsonArray = object.optJSONArray("courseList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CourseList cate = new CourseList(jsonArray.optJSONObject(i));
                        courseList.add(cate);
                    }
                }
            }
        }
    }

    /**
     * Static, so CateList can add items without another outer-instance reference.
     */
    public static class CourseList extends BaseObject implements Serializable {
        // 课程ID
        public String courseId;
        // 课程名称
        public String courseName;
        // 封面
        public String coverUrl;

        public CourseList(JSONObject object) {
            if (object != null) {
                courseId = object.optString("courseId");
                courseName = object.optString("courseName");
                coverUrl = object.optString("coverUrl");
            }
        }
    }

    /**
     * Same course fields as CourseList, plus a listen count, a user name and a plain list of
     * student strings.
     */
    public static class CatePeople extends BaseObject implements Serializable {
        // 课程ID
        public String courseId;
        // 课程名称
        public String courseName;
        // 封面
        public String coverUrl;
        // 收听人数
        public String listenCount;
        // 用户名称
        public String userName;
        // 学生列表
        public List<String> studentList = new ArrayList<>();

        public CatePeople(JSONObject object) {
            if (object != null) {
                courseId = object.optString("courseId");
                courseName = object.optString("courseName");
                coverUrl = object.optString("coverUrl");
                listenCount = object.optString("listenCount");
                userName = object.optString("userName");
                JSONArray jsonArray = object.optJSONArray("studentList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry of "studentList" is stored as a string via optString.
                        String student = jsonArray.optString(i);
                        studentList.add(student);
                    }
                }
            }
        }
    }

    public class CateMiddle extends BaseObject implements Serializable {
        // 课程分类名称
        public String name;
        // 课程分类ID
        public String cateId;
        // 图标
        public String icon;

        public CateMiddle(JSONObject object) {
            if (object != null) {
                name = object.optString("name");
                cateId = object.optString("cateId");
                // The icon key is "Icon" with a capital I, unlike the lower-camel keys read
                // elsewhere.
                icon = object.optString("Icon");
            }
        }
    }

    /**
     * Used both for "myself" and for each leaderboard entry. rankNumber is kept as a string, as
     * the server sends it.
     */
    public class RankList extends BaseObject implements Serializable {
        // 用户id
        public String userId;
        // 排名
        public String rankNumber;
        // 头像
        public String headPhoto;
        // 名称
        public String userName;

        public RankList(JSONObject object) {
            if (object != null) {
                userId = object.optString("userId");
                rankNumber = object.optString("rankNumber");
                headPhoto = object.optString("headPhoto");
                userName = object.optString("userName");
            }
        }
    }

    /**
     * A home message. courseId, sectionId, audioUrl and studentUserId carry the target that the
     * message points to.
     */
    public class Message extends BaseObject implements Serializable {
        // 消息类型
        public String type;
        // 消息内容
        public String content;
        // 消息播放地址
        public String audioUrl;
        // 课程ID
        public String courseId;
        // 章节ID
        public String sectionId;
        // 听课时长
        public String listenTime;
        // 学生Id
        public String studentUserId;

        public Message(JSONObject object) {
            if (object != null) {
                type = object.optString("type");
                content = object.optString("content");
                audioUrl = object.optString("audioUrl");
                sectionId = object.optString("sectionId");
                courseId = object.optString("courseId");
                listenTime = object.optString("listenTime");
                studentUserId = object.optString("studentUserId");
            }
        }
    }

    /**
     * The update popup's text and the section and audio it refers to.
     */
    public class UpdateWindow extends BaseObject implements Serializable {
        // 提示文字
        public String content;
        // 章节ID
        public String sectionId;
        // 播放地址
        public String audioUrl;

        public UpdateWindow(JSONObject object) {
            if (object != null) {
                content = object.optString("content");
                sectionId = object.optString("sectionId");
                audioUrl = object.optString("audioUrl");
            }
        }
    }
}
