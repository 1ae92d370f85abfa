/*
 * Parses one page from JSON: its page number and index, page and audio URLs, and a list of items.
 * Each item carries track bounds (left, top, right, bottom), an audio start, end and offset, and a
 * translation. parse accepts either a response that holds the page under "data" or the bare page
 * object. Each pageDetail entry becomes a DotReadPageItemInfo, and itemCount is raised as each one
 * is added.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DotReadPageInfo extends BaseObject implements Serializable {
    public int page;
    public int pageIndex;
    public String pageUrl;
    public String mp3Url;
    public int itemCount;
    public List<DotReadPageItemInfo> pageItems = new ArrayList<DotReadPageItemInfo>();

    @Override
    public void parse(JSONObject json) {
        JSONObject jsonObject = json;
        // In the wrapped form the base parse runs on the whole response and parsing then moves
        // into "data"; if "data" is not an object, the method returns and the fields keep their
        // defaults.
        if (jsonObject.has("data")) {
            super.parse(json);
            jsonObject = json.optJSONObject("data");
            if (jsonObject == null) {
                return;
            }
        }

        // Missing keys give 0 from optInt and an empty string from optString.
        page = jsonObject.optInt("page");
        pageIndex = jsonObject.optInt("page_index");
        pageUrl = jsonObject.optString("page_url");
        mp3Url = jsonObject.optString("mp3_url");
        if (jsonObject.has("pageDetail")) {
            JSONArray pageitems = jsonObject.optJSONArray("pageDetail");
            // itemCount rises with every add, so after one parse on a new object it equals
            // pageItems.size(); a second parse appends to both.
            for (int i = 0; i < pageitems.length(); i++) {
                DotReadPageItemInfo item = new DotReadPageItemInfo();
                item.parse(pageitems.optJSONObject(i));
                pageItems.add(item);
                itemCount++;
            }
        }
    }

    /**
     * A non-static inner class, so each item is created within, and keeps a reference to, its
     * enclosing page.
     */
    public class DotReadPageItemInfo extends BaseObject implements Serializable {
        public int page;
        public int pageIndex;
        public String mp3Url;
        public int trackIndex;
        public double audioStart;
        public double audioEnd;
        public double audioOffset;
        public String trackTranslate;
        public float trackLeft;
        public float trackTop;
        public float trackRight;
        public float trackBottom;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            page = json.optInt("page");
            pageIndex = json.optInt("page_index");
            mp3Url = json.optString("mp3_url");
            trackIndex = json.optInt("track_index");
            // optDouble gives NaN for a missing or non-numeric value, and the float casts below
            // keep that NaN.
            audioEnd = json.optDouble("audio_end");
            audioStart = json.optDouble("audio_start");
            audioOffset = json.optDouble("audio_offset");
            trackBottom = (float) json.optDouble("track_bottom");
            trackLeft = (float) json.optDouble("track_left");
            trackRight = (float) json.optDouble("track_right");
            trackTop = (float) json.optDouble("track_top");
            trackTranslate = json.optString("track_translate");
        }

    }
}
