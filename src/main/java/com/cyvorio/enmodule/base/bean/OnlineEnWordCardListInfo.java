/*
 * Builds a list of word cards from JSON through three entry points that differ only in where the
 * array comes from: the response's data array, an object's wordCards array, or an array passed in
 * directly. Each one replaces wordCards with a new list only when the array is present and
 * non-empty; otherwise the field keeps its previous value, which is null at first. Each card is
 * parsed by EnWordCardInfo, which reads its plain fields and then decodes its content string as a
 * nested JSON object.
 */
package com.cyvorio.enmodule.base.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>英语单词卡片集合列表
 */
public class OnlineEnWordCardListInfo extends BaseObject implements Serializable {

    /**
     * Null until a non-empty array has been parsed.
     */
    public List<EnWordCardInfo> wordCards;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        try {
            JSONArray array = jsonObject.optJSONArray("data");
            if (null != array && array.length() > 0) {
                wordCards = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    EnWordCardInfo info = new EnWordCardInfo();
                    // A non-object element gives null here, and EnWordCardInfo.parse passes it to
                    // the base parse before returning early, yet the card is still added.
                    info.parse(array.optJSONObject(i));
                    wordCards.add(info);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void parseWordCards(JSONObject jsonObject){
        try{
            JSONArray array = jsonObject.optJSONArray("wordCards");
            if (null != array && array.length() > 0) {
                wordCards = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    EnWordCardInfo info = new EnWordCardInfo();
                    info.parse(array.optJSONObject(i));
                    wordCards.add(info);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void parseWordCardArray(JSONArray array){
        try{
            if (null != array && array.length() > 0) {
                wordCards = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    EnWordCardInfo info = new EnWordCardInfo();
                    info.parse(array.optJSONObject(i));
                    wordCards.add(info);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class, so instances need an enclosing list object, which the three
     * parse methods supply.
     */
    public class EnWordCardInfo extends BaseObject implements Serializable {

        public EnWordContentInfo content;

        public int subject;
        public String wordId;
        public String word;
        public int wordType;
        public String updateTime;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);

            if (null == jsonObject) {
                return;
            }
            try {
                wordId = jsonObject.optString("wordId");
                word = jsonObject.optString("word");
                wordType = jsonObject.optInt("wordType");
                subject = jsonObject.optInt("subject");
                updateTime = jsonObject.optString("updateTime");

                // content arrives as JSON text; if it is missing or malformed the constructor
                // throws, the error is printed and content is left unset, while the fields read
                // above keep their values.
                String contentStr = jsonObject.optString("content");
                JSONObject jsonContent = new JSONObject(contentStr);
                content = new EnWordContentInfo();
                content.parse(jsonContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
