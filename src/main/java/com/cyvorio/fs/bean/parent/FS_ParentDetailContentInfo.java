/*
 * Turns a content string into text, audio, picture and video data plus a one-line displayText. A
 * string that is not a JSON object is kept whole as text. A JSON object supplies text and media,
 * with audio taken from a nested audio object or, failing that, from top-level url and length
 * keys.
 */
package com.cyvorio.fs.bean.parent;

import android.text.TextUtils;

import com.cyvorio.fs.bean.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FS_ParentDetailContentInfo implements Serializable {
    public String audioUrl, text;
    public long audioLength;
    public ArrayList<ImageItem> videos = new ArrayList<>();
    public ArrayList<String> pictures = new ArrayList<>();
    public String displayText;
    /**
     * hasContent, hasMedia, picCount and videoCount are not set by the constructor.
     */
    public boolean hasContent,hasMedia;
    public int picCount,videoCount;
    /** 播放状态：是否在播放、拖动，进度和总长 */
    public boolean isPlaying, isSeeking;
    /**
     * Playback state is not set by the constructor; it starts at false and zero.
     */
    public int audioProgress, audioDuration;

    public FS_ParentDetailContentInfo(String content) {
        JSONObject object = null;
        try {
            object = new JSONObject(content);
        } catch (JSONException e) {
            // Plain-text content ends here, with no media and displayText left null.
            text = content;
            e.printStackTrace();
        }
        if (object == null)
            return;
            text = object.optString("text");
            JSONObject audioObject = object.optJSONObject("audio");
            if (audioObject != null) {
                this.audioUrl = audioObject.optString("url");
                this.audioLength = audioObject.optLong("length");
            } else {
                if (object.has("url"))
                    this.audioUrl = object.optString("url");
                if (object.has("length"))
                    this.audioLength = object.optLong("length");
            }
            JSONArray pics = object.optJSONArray("pic");
            if (pics != null) {
                // Replaces the initial list; items are added in array order.
                pictures = new ArrayList<String>();
                for (int j = 0, count = pics.length(); j < count; j++) {

                    String picUrl = pics.optString(j);
                    pictures.add(picUrl);
                }
            }

            JSONArray videoArray = object.optJSONArray("video");
            if (videoArray != null) {
                for (int j = 0; j < videoArray.length(); j++) {
                    JSONObject video = videoArray.optJSONObject(j);
                    ImageItem videoItem = new ImageItem();
                    videoItem.index = video.optInt("index");
                    videoItem.setPath(video.optString("url"));
                    videoItem.thumbnail = video.optString("thumbnail");
                    // The video length goes into the ImageItem's endTime and its size into its
                    // startTime.
                    videoItem.endTime = video.optLong("length");
                    videoItem.startTime = video.optLong("size");
                    videos.add(videoItem);
                }
            }
            // Example: an audio url, one picture and the text "hi" give "[语音][图片]hi". Tags come in
            // audio, video, picture order.
            StringBuffer sb = new StringBuffer();
            if (!TextUtils.isEmpty(audioUrl))
                sb.append("[语音]");
            if (videos.size() > 0)
                sb.append("[视频]");
            if (pictures.size() > 0)
                sb.append("[图片]");
            sb.append("" + text);
            displayText = sb.toString();
        }

}
