/*
 * Turns a response whose data array holds class tags into ClassTagInfo rows, then adds one extra
 * row with rowKind 2 after any parsed tags. parse appends to classTags instead of replacing it, so
 * calling it twice on one instance keeps the first rows and adds a second closing row.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassTagInfos extends BaseObject implements Serializable {
    public List<ClassTagInfo> classTags = new ArrayList<>();

    public static class ClassTagInfo implements Serializable {
        public String tagIcon;
        public int tagScore;
        public String tagName;
        public int tagType;
        public String teacherId;
        public String tagId;
        public int rowKind=1;//rowKind=2时代表列表末尾追加的item
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // A missing or empty data array skips the loop but still reaches the closing row below, so
        // an empty response gives a list of exactly one row.
        JSONArray array = json.optJSONArray("data");
        if (null != array && array.length() > 0) {
            JSONObject jsonObject;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                ClassTagInfo tagInfo = new ClassTagInfo();
                tagInfo.tagIcon = jsonObject.optString("tagIcon");
                tagInfo.tagScore = jsonObject.optInt("tagScore");
                tagInfo.tagName = jsonObject.optString("tagName");
                tagInfo.tagType = jsonObject.optInt("tagType");
                // The JSON keys spell ID in capitals (tagID, teacherID), unlike the field names.
                tagInfo.tagId = jsonObject.optString("tagID");
                tagInfo.teacherId = jsonObject.optString("teacherID");
                classTags.add(tagInfo);
            }
        }

        // The closing row keeps every field but rowKind at its default, so code reading tagName or
        // tagIcon from it gets null.
        ClassTagInfo info = new ClassTagInfo();
        info.rowKind = 2;
        classTags.add(info);

    }

}
