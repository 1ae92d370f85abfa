/*
 * Parses a class ranking response. It reads the date, the week's calendar dates and per-day
 * details, the ranked student list, and a cover student from the data object. StudentInfoItem
 * flattens each student's profile, VIP and decoration fields. HonorObject holds one decoration,
 * tagged by kind: 1 for a frame, 2 for a theme, 3 for a background.
 */
package com.cyvorio.rc.commons.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassRankInfo extends BaseObject implements Serializable {

    public String date; //日期
    /**
     * Filled in the order of the recordDate array.
     */
    public List<String> recordDates = new ArrayList<>(); //周日历日期
    /**
     * Filled in the order of the recordDetail array, one string per entry.
     */
    public List<String> recordDetails = new ArrayList<>();  // 是否已参与及本周是前几
    public List<StudentInfoItem> studentList = new ArrayList<>();
    public StudentInfoItem coverInfo;


    /**
     * The lists are created when the object is constructed, and parse appends to them. Parsing the
     * same instance twice therefore doubles recordDates, recordDetails and studentList.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");

        date = data.optString("date");

        JSONArray datas = data.optJSONArray("recordDate");
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                recordDates.add(datas.optString(i));
            }
        }

        JSONArray details = data.optJSONArray("recordDetail");
        if (details != null) {
            for (int i = 0; i < details.length(); i++) {
                recordDetails.add(details.optString(i));
            }
        }

        JSONArray jsonList = data.optJSONArray("list");
        if (jsonList != null) {
            for (int i = 0; i < jsonList.length(); i++) {
                // A non-object entry gives optJSONObject a null, which produces a StudentInfoItem
                // with default fields. The list length therefore still matches the source array.
                StudentInfoItem worksInfo = new StudentInfoItem(jsonList.optJSONObject(i));
                studentList.add(worksInfo);
            }
        }
        // coverInfo is always assigned. When coverInfo is absent, it gets default fields, with
        // showSingle true.
        coverInfo = new StudentInfoItem(data.optJSONObject("coverInfo"));

    }

    public static class StudentInfoItem {
        public String studentId; // 用户id
        // 等级
        public String level;
        // 是否为班长
        public boolean isPresident;
        // 总积分
        public int integral;
        // 头像url
        public String headPhoto;
        // 头像框
        public String headPhotoFrame;
        // 背景图
        public String backgroundUrl;
        // 总胜场数
        public int winCount;
        // 总对率
        public double rightRate;
        public String userId;
        // 用户名称
        public String userName;
        public int sex;
        // 距离升级差分
        public String differenceScore;
        public String school;
        // 是否显示整家单人
        public boolean showSingle = true;

        public boolean isVip;//是否vip
        public int vipType;//会员类型
        public String frameAnimation;
        public String backgroundAnimation;
        public String themeUrl;
        public String themeAnimation;
        public String title;//榜单称号
        public String subHeading;//繁星榜副标题
        public HonorObject frameObj;
        public HonorObject backgroundObj;
        public HonorObject themeObj;

        /**
         * A null info leaves every field at its default, with showSingle true and the decoration
         * objects null.
         */
        public StudentInfoItem(JSONObject info) {
            if (info != null) {
                this.studentId = info.optString("studentID");
                this.userId = info.optString("userID");
                this.userName = info.optString("userName");
                this.sex = info.optInt("sex");
                this.level = info.optString("level");
                // isPresident and isVip are true only when the value equals 1.
                this.isPresident = info.optInt("isPresident") == 1;
                this.integral = info.optInt("integral");
                this.headPhoto = info.optString("headPhoto");
                this.headPhotoFrame = info.optString("headPhotoFrame");
                this.backgroundUrl = info.optString("backgroundUrl");
                this.winCount = info.optInt("winCount");
                // optDouble gives NaN when rightRate is missing or not numeric, so callers
                // formatting it should expect NaN.
                this.rightRate = info.optDouble("rightRate");
                this.school = info.optString("school");
                // showSingle is true when bothHave is missing or 0, and false for any other
                // integer, for example 1.
                this.showSingle = info.optInt("bothHave", 0) == 0;
                this.isVip = info.optInt("isVip") == 1;
                this.vipType = info.optInt("vipType");
                this.frameAnimation = info.optString("frameAnimation");
                this.backgroundAnimation = info.optString("backgroundAnimation");
                this.themeUrl = info.optString("themeUrl");
                this.themeAnimation = info.optString("themeAnimation");
                this.title = info.optString("title");
                this.subHeading = info.optString("subHeading");
                this.differenceScore = info.optString("differenceScore");
                // Each decoration is built only when its key holds an object. Its kind is then set
                // here: 1 for the frame, 3 for the background and 2 for the theme. The HonorObject
                // constructor does not read kind.
                if (info.optJSONObject("frameObj") != null) {
                    this.frameObj = new HonorObject(info.optJSONObject("frameObj"));
                    this.frameObj.kind = 1;
                }
                if (info.optJSONObject("backgroundObj") != null) {
                    this.backgroundObj = new HonorObject(info.optJSONObject("backgroundObj"));
                    this.backgroundObj.kind = 3;
                }
                if (info.optJSONObject("themeObj") != null) {
                    this.themeObj = new HonorObject(info.optJSONObject("themeObj"));
                    this.themeObj.kind = 2;
                }
            }
        }
    }

    /**
     * Describes one decoration: image and animation addresses, name, description, how to unlock
     * it, status, tab and decoration id. kind is set by the caller.
     */
    public static class HonorObject implements Cloneable {
        public String imgUrl;//	头像框图片地址	//string
        public String animation;//	头像框动效地址	//string
        public String name;//	头像框名称	//string
        public String desc;//	头像框描述	//String
        public String condition;//	头像框获取规则	//String
        public int status;//	头像框是否解锁	//int
        public int kind;//	类型 1 头像框 2 主题 3 背景
        public int tabId;
        public int decorationId;//	装扮id	//int

        /**
         * info must not be null. Missing keys give empty strings or 0.
         */
        public HonorObject(JSONObject info) {

            imgUrl = info.optString("imgUrl");
            animation = info.optString("animation");
            name = info.optString("name");
            desc = info.optString("desc");
            condition = info.optString("condition");
            status = info.optInt("status");
            tabId = info.optInt("tabId");
            decorationId = info.optInt("decorationId");
        }

        /**
         * Object.clone makes a shallow copy, so the copy shares the same string references. All
         * its other fields are primitives.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
