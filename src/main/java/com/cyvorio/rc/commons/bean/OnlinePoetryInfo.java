/*
 * Parses a poem-reading page from a raw JSON string into an ordered list of read-aloud items and a
 * list of title/text detail pairs. items holds the title first, then the author, then each verse
 * in array order, each with text and audio. Neither list is cleared, so a second call appends to
 * the first. A string that is not a JSON object is caught and printed, leaving every field
 * unchanged.
 */
package com.cyvorio.rc.commons.bean;

import com.solsabex.framework.bean.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePoetryInfo {

    public String coverImg;
    public String titleText;
    public String titleAudio;
    public String authorText;
    public String authorAudio;
    public String backgroundImg;

    public List<PoetryItem> items = new ArrayList<>();
    /** 诗词详情条目 */
    public List<KeyValuePair> details = new ArrayList<>();

    /**
     * Only the JSONObject constructor can throw here; every later read uses opt methods that
     * return defaults instead of throwing.
     */
    public void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            coverImg = jsonObject.optString("cover_img");
            JSONObject readObj = jsonObject.optJSONObject("chinese_read");
            if (readObj != null) {
                // The background image comes from inside "chinese_read", while the cover image
                // comes from the top level.
                backgroundImg = readObj.optString("background_img");
                JSONObject titleObj = readObj.optJSONObject("title");
                if (titleObj != null) {
                    titleText = titleObj.optString("text");
                    titleAudio = titleObj.optString("audio");
                    // The title item uses kind 0; it is added only when "title" is an object.
                    PoetryItem titleItem = new PoetryItem();
                    titleItem.text = titleText;
                    titleItem.audio = titleAudio;
                    titleItem.kind = 0;
                    items.add(titleItem);
                }
                JSONObject authorObj = readObj.optJSONObject("author");
                if (authorObj != null) {
                    authorText = authorObj.optString("text");
                    authorAudio = authorObj.optString("audio");
                    // The author item uses kind 1 and always comes after the title item when both
                    // are present.
                    PoetryItem authorItem = new PoetryItem();
                    authorItem.text = authorText;
                    authorItem.audio = authorAudio;
                    authorItem.kind = 1;
                    items.add(authorItem);
                }

                // Each verse becomes a kind 2 item, in array order.
                JSONArray versesArray = readObj.optJSONArray("verses");
                if (versesArray != null) {
                    for (int i=0;i<versesArray.length();i++) {
                        JSONObject verseObj = versesArray.optJSONObject(i);
                        PoetryItem verseItem = new PoetryItem();
                        verseItem.text = verseObj.optString("text");
                        verseItem.audio = verseObj.optString("audio");
                        verseItem.kind = 2;
                        items.add(verseItem);
                    }
                }
            }
            // Detail pairs are read from the top level, so they are filled even when
            // "chinese_read" is missing.
            JSONArray detailArray = jsonObject.optJSONArray("poetryDetail");
            if (detailArray != null) {
                for (int i=0;i<detailArray.length();i++) {
                    JSONObject detailObj = detailArray.optJSONObject(i);
                    details.add(new KeyValuePair(detailObj.optString("title"),
                            detailObj.optString("text")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * kind is 0 for the title, 1 for the author and 2 for a verse, as set by parseJson.
     */
    public static class PoetryItem {
        public String text;
        public String audio;
        public int kind;
    }
}
