/*
 * Reads match details and two class lists from a response's "data" object after the inherited
 * parse. Classes from "availableList" are split by enrollment: enrolled ones move to
 * unavailableClasses while keeping available set to true, and the rest stay in availableClasses.
 * Every class from "unavailableList" is appended after them with available set to false.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewMatchInfo extends BaseObject {
    public String matchType;
    public String title;
    public String rulesTitle;
    public boolean showLuckyDraw;
    public String rulesUrl;


    public int ssmatchType;
    public long startTime;
    public long endTime;
    public String ruleText;
    public String ruleUrl;
    public boolean lotteryOpen;
    public String lotteryUrl;
    public String matchName;
    public ArrayList<ClassDetail> availableClasses;
    public ArrayList<ClassDetail> unavailableClasses;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without a "data" object the method returns before the class lists are created, so on a
        // first parse both lists stay null rather than empty.
        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }

        ssmatchType = object.optInt("ssmatchType");
        matchName = object.optString("matchName");
        startTime = object.optLong("startTime");
        endTime = object.optLong("endTime");
        ruleText = object.optString("ruleTxt");
        ruleUrl = object.optString("ruleUrl");
        // lotterySwitch is compared as the string "1". A numeric 1 also matches through optString,
        // while "true" does not.
        lotteryOpen = TextUtils.equals(object.optString("lotterySwitch"), "1");
        lotteryUrl = object.optString("lotteryUrl");
        matchType = object.optString("matchType");
        title = object.optString("title");
        rulesTitle = object.optString("rulesTitle");
        showLuckyDraw = object.optBoolean("showLuckyDraw");
        rulesUrl = object.optString("rulesUrl");

        // Both lists are recreated on every parse that reaches here, so a repeated parse replaces
        // earlier classes instead of adding to them.
        availableClasses = new ArrayList<>();
        unavailableClasses = new ArrayList<>();
        JSONArray availClassList = object.optJSONArray("availableList");
        if (availClassList != null) {
            for (int i = 0; i < availClassList.length(); i++) {
                // A non-object entry gives a ClassDetail with defaults, and since enrolled is then
                // false it lands in availableClasses. Example: three entries with enrollStatus 0,
                // 1 and 0 give two available classes and one unavailable class still flagged
                // available.
                ClassDetail classDetail = new ClassDetail(availClassList.optJSONObject(i));
                classDetail.available = true;
                if (classDetail.enrolled) {
                    unavailableClasses.add(classDetail);
                } else {
                    availableClasses.add(classDetail);
                }
            }
        }
        JSONArray unavailClassList = object.optJSONArray("unavailableList");
        if (unavailClassList != null) {
            for (int i = 0; i < unavailClassList.length(); i++) {
                ClassDetail classDetail = new ClassDetail(unavailClassList.optJSONObject(i));
                classDetail.available = false;
                unavailableClasses.add(classDetail);
            }
        }
    }

    /**
     * Inner non-static class, so each instance keeps a reference to the NewMatchInfo that created
     * it. enrolled is true only when enrollStatus is exactly 1.
     */
    public class ClassDetail {
        public boolean isOpen;
        public boolean isApplied;

        public boolean available;
        public String classId;
        public String className;
        public String headPhoto;
        public String matchGroup;
        public boolean enrolled;

        public ClassDetail(JSONObject object) {
            if (object == null) {
                return;
            }
            classId = object.optString("classId");
            className = object.optString("className");
            headPhoto = object.optString("headPhoto");
            matchGroup = object.optString("matchGroup");
            enrolled = object.optInt("enrollStatus") == 1;
            isOpen = object.optBoolean("isOpen");
            isApplied = object.optBoolean("isApplied");
        }
    }

}
