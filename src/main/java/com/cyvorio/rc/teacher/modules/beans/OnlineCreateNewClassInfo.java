/*
 * Parses a class-creation response into a list of ClassInfo entries plus teacher, sharing and
 * welfare values from its "data" object. Nothing is read when isAvailable() is false after the
 * base parse, so classList stays null; once available, classList is at least an empty list.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCreateNewClassInfo extends BaseObject {
    public List<ClassInfo> classList;
    public String teacherName;
    public int giveCoin;
    public String shareUrl;
    public String subject;
    public int welfareStar;
    public String welfareImgUrl;
    public String welfareJumpUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (!isAvailable()){
            return;
        }

        JSONObject dataObj = jsonObject.optJSONObject("data");
        // Created before the data check, so a response without data still ends with an empty
        // classList and the other fields unchanged.
        classList = new ArrayList<>();

        if (dataObj == null) {
            return;
        }

        if (dataObj.has("list")) {
            classList = new ArrayList<>();
            // has("list") is true even when the value is not an array; optJSONArray then returns
            // null and the loop is skipped.
            JSONArray jsonArray = dataObj.optJSONArray("list");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                ClassInfo classInfo = new ClassInfo(jsonArray.optJSONObject(i));
                classList.add(classInfo);
            }
        }
        teacherName = dataObj.optString("teacherName");
        // giveCoin comes from the key "isGiveCoin"; it and welfareStar are 0 when absent, and
        // missing strings become empty strings.
        giveCoin = dataObj.optInt("isGiveCoin");
        shareUrl = dataObj.optString("shareUrl");

        subject = dataObj.optString("subject");

        welfareStar = dataObj.optInt("welfareStar");

        welfareImgUrl = dataObj.optString("welfareImgUrl");

        welfareJumpUrl = dataObj.optString("welfareJumpUrl");
    }

    public static class ClassInfo implements Serializable{
        public String className;
        public String classCode;

        public ClassInfo(){}

        /**
         * A null object leaves classCode and className null.
         */
        public ClassInfo(JSONObject object){
            if (object != null) {
                classCode = object.optString("classCode");
                className = object.optString("className");
            }
        }

    }

}
