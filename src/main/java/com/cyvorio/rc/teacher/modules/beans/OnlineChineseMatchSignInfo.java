/*
 * Reads a match sign-up response: match name, teacher, times, link and topic count, plus the
 * joined class ids, class items, share links and share types. Everything except shareType comes
 * from the data object, and shareType is read from the response root. A response without data
 * leaves every field at its default.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineChineseMatchSignInfo extends BaseObject implements Serializable {
    public String matchName;
    public String teacherName;
    public long addTime;
    public long endTime;
    public String url;
    public int topicNum;
    /**
     * joinClassIds and classItems start empty and parse only appends to them, so parsing into the
     * same object twice accumulates entries.
     */
    public ArrayList<String> joinClassIds = new ArrayList<>();
    /**
     * shareUrls and shareTypes stay null unless their keys are present in the response.
     */
    public HashMap<String, String> shareUrls;
    public ArrayList<ClassItem> classItems = new ArrayList<>();
    public List<Integer> shareTypes;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")) {
            // share types are read from the root object, not from "data"
            JSONObject root = jsonObject;
            jsonObject = jsonObject.optJSONObject("data");
            JSONArray array = jsonObject.optJSONArray("joinClassList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    joinClassIds.add(array.optString(i));
                }
            }
            matchName = jsonObject.optString("matchName");
            teacherName = jsonObject.optString("teacherName");
            addTime = jsonObject.optLong("addTime");
            endTime = jsonObject.optLong("endTime");
            url = jsonObject.optString("url");
            topicNum = jsonObject.optInt("topicNum");
            JSONArray infoJson = jsonObject.optJSONArray("classInfo");
            if (infoJson != null && infoJson.length() > 0) {
                for (int i = 0; i < infoJson.length(); i++) {
                    JSONObject itemObj = infoJson.optJSONObject(i);
                    if (itemObj != null) {
                        // Null classInfo entries are skipped. Each class is marked with joinState
                        // "1" and selectState 1. Inserting at index 0 reverses the server order:
                        // classInfo [A, B, C] ends up as [C, B, A].
                        ClassItem classItem = new ClassItem(itemObj);
                        classItem.joinState = "1";
                        classItem.selectState = 1;
                        classItems.add(0, classItem);
                    }
                }
            }
            JSONObject shareUrlList = jsonObject.optJSONObject("shareUrlList");
            if (shareUrlList != null) {
                shareUrls = new HashMap<>();
                // Every key of shareUrlList is copied with its value read as a string.
                Iterator iterator = shareUrlList.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = shareUrlList.optString(key);
                    shareUrls.put(key, value);
                }
            }
            JSONArray types = root.optJSONArray("shareType");
            if (types != null) {
                shareTypes = new ArrayList<>();
                for (int i = 0; i < types.length(); i++) {
                    // optInt turns a non-numeric entry into 0 rather than skipping it.
                    shareTypes.add(types.optInt(i));
                }
            }
        }
    }


}
