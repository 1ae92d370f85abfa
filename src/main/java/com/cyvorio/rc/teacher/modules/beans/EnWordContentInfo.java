/*
 * Parses one word card: the image, audio and video strings, plus a list of EnWordDetailInfo
 * entries built from the "detail" array, each filled by its own parse. details stays null when
 * "detail" is missing or empty.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单词卡中的内容信息
 */
public class EnWordContentInfo extends BaseObject {
    public String audioUrl;
    public String imageUrl;
    public ArrayList<String> detailList = new ArrayList<>();

    public String image;
    public String audio;
    public String video;
    public List<EnWordDetailInfo> details;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject != null){
            image = jsonObject.optString("image");
            audio = jsonObject.optString("audio");
            video = jsonObject.optString("video");
            JSONArray jsonArray = jsonObject.optJSONArray("detail");
            if(jsonArray != null && jsonArray.length() > 0){
                details = new ArrayList<>();
                for(int i=0;i<jsonArray.length();i++){
                    // EnWordDetailInfo is an inner class, so every detail keeps a reference to the
                    // card that created it.
                    EnWordDetailInfo detailInfo = new EnWordDetailInfo();
                    detailInfo.parse(jsonArray.optJSONObject(i));
                    details.add(detailInfo);
                }
            }
        }
    }


    /**
     * Reads one entry of the card; every field comes from the key of the same name, except
     * chineseSentence.
     */
    public class EnWordDetailInfo extends BaseObject{
        public String partOfSpeech;
        public String chineseMeaning;

        public String englishSentence;
        public String chineseSentence;
        public String chineseWord;
        public String wordProperty;
        public String audioUrl;
        public String imageUrl;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            if(jsonObject != null){
                englishSentence = jsonObject.optString("englishSentence");
                // Reads the key "chinseSentence" exactly as spelled, so the JSON must use that
                // spelling for the field to be filled.
                chineseSentence = jsonObject.optString("chinseSentence");
                chineseWord = jsonObject.optString("chineseWord");
                wordProperty = jsonObject.optString("wordProperty");
                audioUrl = jsonObject.optString("audioUrl");
                imageUrl = jsonObject.optString("imageUrl");
                partOfSpeech = jsonObject.optString("partOfSpeech");
                chineseMeaning = jsonObject.optString("chineseMeaning");
            }
        }
    }
}
