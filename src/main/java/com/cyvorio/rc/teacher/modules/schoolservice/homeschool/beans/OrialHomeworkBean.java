/*
 * Reads one homework item: a name, plus a "work" string that is itself JSON holding text, an
 * optional audio URL and length, and an optional picture array. If "work" is missing or is not
 * valid JSON, the exception is printed and only name is set.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrialHomeworkBean {

    public String name;
    public String text;
    public String firstPic;
    public int audioLength;
    public String audioUrl;
    /**
     * Null unless "work" has a "pic" array.
     */
    private List<String> pics;
    public boolean selected;
    public int picCount;

    public OrialHomeworkBean(JSONObject jsonObject) {
        selected = false;
        audioUrl = null;
        JSONObject object = null;
        if (jsonObject == null) {
            return;
        }
        name = jsonObject.optString("name");
        String work = jsonObject.optString("work");
        try {
            object = new JSONObject(work);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            text = object.optString("text");
            JSONObject audioObject = object.optJSONObject("audio");
            if (audioObject != null) {
                audioUrl = audioObject.optString("url");
                // optInt cuts a fractional length, e.g. 12.8 becomes 12; a missing length gives 0.
                audioLength = audioObject.optInt("length");
            }
            JSONArray jsonArray = object.optJSONArray("pic");
            if (jsonArray != null) {
                pics = new ArrayList<>();
                // picCount is the array length, and firstPic is taken from index 0. For example,
                // ["a.jpg","b.jpg"] gives picCount 2 and firstPic "a.jpg"; an empty array gives
                // picCount 0 and leaves firstPic null.
                picCount = jsonArray.length();
                for (int i = 0; i < picCount; i++) {
                    String pic = jsonArray.optString(i);
                    if (i == 0) {
                        firstPic = pic;
                    }
                    pics.add(pic);
                }
            }
        }
    }

}
