/*
 * Turns the profile-menu response into public fields: a status code and message from the top
 * level, then certificate, school-match, extension menu items, level and coin info, and three
 * flags from the data object. parse drives everything, creating each nested holder and handing its
 * JSON object to that holder's parseJson. The nested classes are inner (non-static) classes, so
 * each instance is tied to the enclosing object that parse creates it from. Callers read the
 * fields after parse returns; on a fresh object, any section whose key is absent stays null.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineProfileMenuInfo extends BaseObject {
    public int code;
    public String msg;
    public Certificate certificate;
    /**
     * Menu entries keyed by extId, in response order; null unless data.ext is a non-empty array.
     */
    public Map<String, ProfileItem> profileItems;
    public MatchSchoolInfo matchSchoolInfo;
    public int hadAddedWechatAssist;
    public int isCore;//1校园合作
    public boolean isCityGray;
    public UserInfo userInfo;

    @Override
    public void parse(JSONObject jsonObject) {
        // Base parsing runs first, and code and msg are read even when data is missing, so a
        // failed response still exposes them.
        super.parse(jsonObject);
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");
        JSONObject dataObj = jsonObject.optJSONObject("data");
        // Without a data object every section below keeps its default: null objects, 0 for the
        // ints, false for isCityGray.
        if (dataObj == null) {
            return;
        }
        // The holder is created whenever the key exists, even if its value is not an object; in
        // that case the holder is non-null but its fields stay null.
        if (dataObj.has("certificate")) {
            certificate = new Certificate();
            JSONObject certificateObj = dataObj.optJSONObject("certificate");
            if (certificateObj != null) {
                certificate.parseJson(certificateObj);
            }
        }
        if (dataObj.has("matchSchool")){
            matchSchoolInfo = new MatchSchoolInfo();
            JSONObject matchSchoolObj = dataObj.optJSONObject("matchSchool");
            if (matchSchoolObj != null){
                matchSchoolInfo.parseJson(matchSchoolObj);
            }
        }
        if (dataObj.has("ext")) {
            JSONArray array = dataObj.optJSONArray("ext");
            if (array != null && array.length() > 0) {
                // A LinkedHashMap keeps the array's order. A repeated extID replaces the earlier
                // item's value but keeps the earlier position; for ids A, B, A the map holds two
                // entries, with the second A in the first slot.
                profileItems = new LinkedHashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.optJSONObject(i);
                    // Non-object elements are skipped rather than stored.
                    if (jsonObj != null) {
                        ProfileItem profileItem = new ProfileItem();
                        profileItem.parseJson(jsonObj);
                        profileItems.put(profileItem.extId, profileItem);
                    }
                }
            }
        }
        if (dataObj.has("abUserInfo")) {
            userInfo = new UserInfo();
            JSONObject jsonObj = dataObj.optJSONObject("abUserInfo");
            if (jsonObj != null) {
                userInfo.parseJson(jsonObj);
            }
        }
        hadAddedWechatAssist = dataObj.optInt("hadAddedWechatAssist");
        isCore = dataObj.optInt("isCore");
        // Only the integer 1 counts as true; 0, 2 or a missing key give false.
        isCityGray = dataObj.optInt("isCityGray") == 1;
    }

    /**
     * Certificate details; parseJson fills every field except certificateTag, which it leaves
     * untouched.
     */
    public class Certificate {
        public String certificateTag;
        public String title;
        public String state;

        public String certificateStatus;// ""未提交 0 审核中 1 已通过 2 审核未通过
        public String certificateTime;
        public String certificateError;
        public String certificateDesc;
        public String certificateUrl;

        /**
         * optString turns missing keys into empty strings, so none of the fields set here is null
         * after the call.
         */
        public void parseJson(JSONObject jsonObj) {
            certificateStatus = jsonObj.optString("certificateStatus");
            certificateTime = jsonObj.optString("certificateTime");
            certificateError = jsonObj.optString("certificateError");
            certificateDesc = jsonObj.optString("certificateDesc");
            certificateUrl = jsonObj.optString("certificateUrl");
            title = jsonObj.optString("title");
            state = jsonObj.optString("state");
        }
    }

    /**
     * Level, experience and coin data from abUserInfo; counts come in as ints (0 when absent),
     * while levelExp, startExp and planValue are kept as strings.
     */
    public class UserInfo implements Serializable{
        public String planValue;
        public int actualValue;
        public String gradeIcon;
        public String levelUrl;
        public String gradeName;

        public int coin;//萌豆
        /**老师等级*/
        public String level;
        /**总经验值*/
        public int totalExp;
        /**当前等级，当前经验值*/
        public int curExp;
        /**当前等级总经验值*/
        public String levelExp;
        /**当前等级起始经验值*/
        public String startExp;
        /**图片*/
        public String imgUrl;
        /**链接地址*/
        public String levelHomePage;

        public void parseJson(JSONObject jsonObj){
            coin = jsonObj.optInt("coin");
            level = jsonObj.optString("level");
            totalExp = jsonObj.optInt("totalExp");
            curExp = jsonObj.optInt("curExp");
            levelExp = jsonObj.optString("levelExp");
            startExp = jsonObj.optString("startExp");
            imgUrl = jsonObj.optString("imgUrl");
            levelHomePage = jsonObj.optString("levelHomePage");
            planValue = jsonObj.optString("planValue");
            actualValue = jsonObj.optInt("actualValue");
            gradeIcon = jsonObj.optString("gradeIcon");
            levelUrl = jsonObj.optString("levelUrl");
            gradeName = jsonObj.optString("gradeName");
        }
    }

    /**
     * One extension menu entry; every value, including counts and flags such as hasNew, is kept as
     * a string.
     */
    public class ProfileItem {
        public String hint;
        public String type;
        public String count;
        public String campaignState;

        public String title;
        public String txt;
        public String url;
        public String extId;
        public String hasNew;
        public String icon;
        public String hideCoinIcon;

        public void parseJson(JSONObject jsonObj) {
            // The JSON key is extID with a capital ID; parse uses this value as the map key.
            extId = jsonObj.optString("extID");
            title = jsonObj.optString("title");
            txt = jsonObj.optString("txt");
            hasNew = jsonObj.optString("hasNew");
            url = jsonObj.optString("url");
            icon = jsonObj.optString("icon");
            hideCoinIcon = jsonObj.optString("hideCoinIcon");
            hint = jsonObj.optString("hint");
            type = jsonObj.optString("type");
            count = jsonObj.optString("count");
            campaignState = jsonObj.optString("campaignState");
        }
    }

    /**认证学校*/
    public class MatchSchoolInfo{
        public int showEntrance;
        public int matchState;
        public String schoolName;
        public String schoolAddress;

        /**
         * 状态 0：未提交 1:审核中 2：失败 3：审核通过
         */
        public int matchSchoolStatus;
        /**
         * 是否匹配学校状态 0 未匹配 1 已匹配
         */
        public int isMatch;
        public String orgName;
        public String addressName;
        public String matchSchoolDesc;

        /**
         * Status and flag fields are read with optInt, so missing keys read as 0, which the
         * comments above list as not submitted and not matched.
         */
        public void parseJson(JSONObject jsonObj){
            matchSchoolStatus = jsonObj.optInt("matchSchoolStatus");
            isMatch = jsonObj.optInt("isMatch");
            orgName = jsonObj.optString("orgName");
            addressName = jsonObj.optString("addressName");
            matchSchoolDesc = jsonObj.optString("matchSchoolDesc");
            showEntrance = jsonObj.optInt("showEntrance");
            matchState = jsonObj.optInt("matchState");
            schoolName = jsonObj.optString("schoolName");
            schoolAddress = jsonObj.optString("schoolAddress");
        }
    }
}
