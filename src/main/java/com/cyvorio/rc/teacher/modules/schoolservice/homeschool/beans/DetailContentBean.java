/*
 * Parses a JSON text into a text body, an optional audio URL with its length, and an optional list
 * of picture URLs. A text that fails to parse is logged, and the constructor returns early, so
 * text, audioUrl and pics stay null and audioLength stays 0.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailContentBean implements Serializable {

    public String text;
    public String audioUrl;
    public double audioLength;
    /**
     * Null unless the JSON has a "pic" array; an empty array gives an empty list.
     */
    private List<String> pics;

    public List<String> getPics() {
        return pics;
    }

    public DetailContentBean(String string) {
        audioUrl = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            return;
        }
        text = jsonObject.optString("text");
        JSONObject audioObject = jsonObject.optJSONObject("audio");
        if (audioObject != null) {
            audioUrl = audioObject.optString("url");
            // optDouble gives NaN when "length" is absent, so an audio object without a length
            // leaves audioLength as NaN rather than 0.
            audioLength = audioObject.optDouble("length");
        }
        JSONArray jsonArray = jsonObject.optJSONArray("pic");
        if (jsonArray != null) {
            pics = new ArrayList<>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                pics.add(jsonArray.optString(i));
            }
        }
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing DetailContentBean instance.
     */
    public class Reserch implements Serializable {
        public String option;
        public String title;
        public String img;

        @Override
        public String toString() {
            return "option = " + option + ", title = " + title + ", img = " + img;
        }
    }

}
