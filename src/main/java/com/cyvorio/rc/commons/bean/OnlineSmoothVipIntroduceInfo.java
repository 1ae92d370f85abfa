/*
 * Reads a membership introduction response: a title and description, a promotion price and upgrade
 * flag taken from "memberInfo", and a list of courses with their lock state. parse steps into
 * "data" when it is an object, and reads every field below from there.
 */
package com.cyvorio.rc.commons.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员介绍信息
 */
public class OnlineSmoothVipIntroduceInfo extends BaseObject implements Serializable {

    /**
     * CourseInfo is an inner class, not a static one, so each instance is tied to an enclosing
     * info object; locked is true only when "isLock" is 1.
     */
    public class CourseInfo extends BaseObject {
        public String title;
        public boolean locked;

        public CourseInfo(JSONObject json) {
            this.title = json.optString("title");
            this.locked = json.optInt("isLock") == 1;
        }

    }

    public String title;
    public String productDesc;
    public int promotionPrice;//优惠价
    public int needUpgrade;
    public List<CourseInfo> courseList;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json.optJSONObject("data") != null) {
            json = json.optJSONObject("data");
        }
        title = json.optString("title");
        productDesc = json.optString("productDesc");
        JSONObject jsonObject = json.optJSONObject("memberInfo");
        // Leaves promotionPrice and needUpgrade unset if memberInfo is missing, since optJSONObject
        // returns null then.
        if (jsonObject != null) {
            promotionPrice = jsonObject.optInt("promotionPrice");
            needUpgrade = jsonObject.optInt("needUpgrade");
        }

        JSONArray jsonArray = json.optJSONArray("courseList");
        // courseList stays null when "courseList" is absent, and becomes an empty list when the
        // array is empty.
        if (jsonArray != null) {
            courseList = new ArrayList<CourseInfo>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                CourseInfo info = new CourseInfo(jsonArray.optJSONObject(i));
                courseList.add(info);
            }
        }

    }


}
