/*
 * Reads the video details from a package-body JSON object, using capitalised keys for everything
 * except "title"; the object passed in must not be null.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class PackBody implements Serializable{

    public long timeLength;
    public String videoUrl;
    public String videoCover;
    public String brief;
    public int questionCount;
    public String title;

    public PackBody(JSONObject jsonObject){
        this.timeLength = jsonObject.optLong("TimeLength");
        this.videoUrl = jsonObject.optString("VideoUrl");
        this.videoCover = jsonObject.optString("VideoCover");
        this.brief = jsonObject.optString("Brief");
        this.questionCount = jsonObject.optInt("QuestionCount");
        this.title = jsonObject.optString("title");
        // An empty brief falls back to the title, so brief is non-empty whenever either value is
        // present.
        if(TextUtils.isEmpty(brief)){
            brief = title;
        }
    }
}
