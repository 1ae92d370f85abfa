/*
 * Builds a list of text-and-audio pairs from a "chinese_read" object. The order is the title, then
 * the author, then each verse, and a background image is also read.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChinesePoetyInfo {

    public List<ChinesePoetyBean> beans;
    public String jsonObjectText;
    public String backgroundImg;

    public ChinesePoetyInfo(JSONObject jsonObject) {
        parse(jsonObject);
    }

    /**
     * If the string is not valid JSON, the exception is printed and beans stays null. The object
     * constructor differs, since parse starts with an empty list.
     */
    public ChinesePoetyInfo(String json) {
        try {
            parse(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parse(JSONObject jsonObject) {
        beans = new ArrayList<>();
        jsonObjectText = jsonObject.optString("jsonObject");
        // Without "chinese_read", beans stays empty and backgroundImg stays null.
        if (jsonObject.has("chinese_read")) {
            JSONObject jsonSon = jsonObject.optJSONObject("chinese_read");
            addBean(jsonSon.optJSONObject("title"));
            addBean(jsonSon.optJSONObject("author"));
            JSONArray array = jsonSon.optJSONArray("verses");
            if (array != null) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    addBean(array.optJSONObject(i));
                }
            }
            backgroundImg = jsonSon.optString("background_img");
        }
    }

    private void addBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            String text = jsonObject.optString("text");
            String audio = jsonObject.optString("audio");
            // A part is kept only when both text and audio are non-empty. So a title without audio
            // is dropped, and the list can be shorter than title, author and verses combined.
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(audio)) {
                ChinesePoetyBean bean = new ChinesePoetyBean(text, audio);
                beans.add(bean);
            }
        }
    }
}
