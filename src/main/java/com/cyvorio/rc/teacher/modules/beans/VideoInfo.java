/*
 * Holds an explanation video read from one JSON object. The static parse returns null when the key
 * is absent or is not an object, so callers check for null instead of getting empty fields.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 题目讲解视频：地址、封面、标题和时长（秒）
 */
public class VideoInfo implements Serializable {
    public String videoUrl;
    public String coverUrl;
    public String title;
    public long duration;

    public VideoInfo(JSONObject json) {
        videoUrl = json.optString("videoUrl");
        coverUrl = json.optString("coverUrl");
        title = json.optString("title");
        duration = json.optLong("duration");
    }

    /**
     * 没有视频时返回null
     */
    public static VideoInfo parse(JSONObject json, String key) {
        JSONObject object = json.optJSONObject(key);
        return object == null ? null : new VideoInfo(object);
    }
}
