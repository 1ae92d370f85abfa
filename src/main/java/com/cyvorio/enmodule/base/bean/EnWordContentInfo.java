/*
 * Holds the media links of a word and its list of example sentences. parse reads image, audio and
 * video from the given object itself, not from a data wrapper, then creates one EnWordDetailInfo
 * per element of detail and lets each parse its own fields.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnWordContentInfo extends BaseObject implements Serializable {

    /**
     * 例句
     */
    public class EnWordDetailInfo extends BaseObject implements Serializable {
        public String englishSentence;
        public String chineseSentence;
        public String chineseWord;
        public String wordProperty;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            // A null element from the detail array reaches here; that detail then keeps null
            // fields but is still added to the list.
            if (json == null)
                return;
            englishSentence = json.optString("englishSentence");
            chineseSentence = json.optString("chinseSentence");
            chineseWord = json.optString("chineseWord");
            wordProperty = json.optString("wordProperty");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null)
            return;
        image = json.optString("image");
        audio = json.optString("audio");
        video = json.optString("video");
        JSONArray array = json.optJSONArray("detail");
        // details stays null when detail is missing or empty, so readers must check for null
        // before iterating.
        if (array == null || array.length() <= 0)
            return;
        // Assigned only after the check, and a fresh list replaces any earlier one.
        details = new ArrayList<>();
        EnWordDetailInfo wordDetailInfo;
        for (int i = 0; i < array.length(); i++) {
            // EnWordDetailInfo is an inner class, so it is created through this outer instance.
            wordDetailInfo = new EnWordDetailInfo();
            wordDetailInfo.parse(array.optJSONObject(i));
            details.add(wordDetailInfo);
        }
    }

    public List<EnWordDetailInfo> details;
    /**
     * 单词图片
     */
    public String image;
    /**
     * 单词音频
     */
    public String audio;
    /**
     * 单词视频
     */
    public String video;
}
