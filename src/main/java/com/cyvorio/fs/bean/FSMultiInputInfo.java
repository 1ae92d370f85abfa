/*
 * Holds one input made of text, images or videos and a recorded audio clip, built empty or from a
 * JSON object and written back with toJson. The JSON constructor reads text, the audio block and
 * the pic array of URLs. toJson writes text and audio, then splits images by type into a pic array
 * of paths and a video array of objects. The constructor never reads video, so a round trip
 * through JSON does not restore videos.
 */
package com.cyvorio.fs.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSMultiInputInfo extends BaseObject implements Serializable {
    public String text;
    public List<FSImageItem> images = new ArrayList<>();
    public RecordAudio audio = new RecordAudio();

    public FSMultiInputInfo() {

    }

    public FSMultiInputInfo(JSONObject jsonObject) {
        try {
            text = jsonObject.optString("text");

            JSONObject audioJson = jsonObject.optJSONObject("audio");

            // An audio block without a URL is ignored, so audio keeps its empty default instance
            // rather than becoming null.
            if (audioJson != null && !TextUtils.isEmpty(audioJson.optString("url"))) {
                RecordAudio audio = new RecordAudio();
                audio.url = audioJson.optString("url");
                audio.length = audioJson.optString("length");
                audio.originLength = audioJson.optLong("originLength");

                this.audio = audio;
            }
            // Any exception below is swallowed by the catch, so fields already read stay set and
            // the rest keep their defaults.
            JSONArray jsonArray = jsonObject.optJSONArray("pic");
            if(jsonArray.length()>0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.getString(i);
                    // Backslashes are removed, so an escaped URL such as a\/b.jpg becomes a/b.jpg.
                    url = url.replace("\\", "");
                    FSImageItem imageItem = new FSImageItem(url, "");
                    images.add(imageItem);
                }
            }
        } catch (Exception e) {
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", text);
            JSONObject audioJson = new JSONObject();

            audioJson.put("url", audio == null ? "" : audio.url);
            // originLength is treated as milliseconds and rounded to two decimal places of
            // seconds: 12345 gives 12.345, times 100 rounds to 1235, and divided by 100 gives
            // 12.35. The string length field is not used here.
            audioJson.put("length", Math.round((audio == null ? 0.0f : audio.originLength / 1000.0f) * 100) / 100.0f);
            jsonObject.put("audio", audioJson);
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonArray1 = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                FSImageItem item = images.get(i);
                // type 0 is a picture, anything else is written as a video
                if (item.type == FSImageItem.TYPE_IMAGE) {
                    jsonArray.put(item.getPath());
                } else {
                    JSONObject videoJson = new JSONObject();
                    videoJson.put("index", item.index);
                    videoJson.put("thumbnail", item.thumbnail);
                    videoJson.put("size", item.size);
                    videoJson.put("length", item.duration);
                    videoJson.put("url", item.getPath());
                    jsonArray1.put(videoJson);
                }
            }
            jsonObject.put("pic", jsonArray);
            jsonObject.put("video", jsonArray1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static class RecordAudio implements Serializable {
        public String url;
        public String length;
        public long originLength;
    }

}
