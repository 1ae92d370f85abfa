/*
 * Holds one course section, built either from explicit values or from a JSON object.
 */
package com.cyvorio.bukelistening.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一节课的信息
 *
 */
public class Section implements Serializable {

    //课程Id
    public String courseId;

    //课节id
    public String sectionId;

    public String courseName;

    //课节序号
    public int sectionNumber;

    //课节名称
    public String sectionName;

    //课节音频
    public String audioUrl;

    public long listenTime;

    public int status;

    public boolean lastPlayed;// 是否是上次听的课

    public String coverUrl;

    //总时长
    public long totalTime;

    /**
     * Sets only the given fields. listenTime, totalTime and lastPlayed stay at zero or false.
     */
    public Section(String courseId, String sectionId, int sectionNumber,
                   String sectionName, String audioUrl, int status,
                   String coverUrl, String courseName) {
        this.courseId = courseId;
        this.sectionId = sectionId;
        this.sectionNumber = sectionNumber;
        this.sectionName = sectionName;
        this.audioUrl = audioUrl;
        this.status = status;
        this.coverUrl = coverUrl;
        this.courseName = courseName;
    }

    /**
     * Builds a minimal section from ids and audio alone. status is fixed at 1, and the names,
     * number, cover and times stay null or zero.
     */
    public Section(String sectionId, String audioUrl, String courseId) {
        this.sectionId = sectionId;
        this.audioUrl = audioUrl;
        this.courseId = courseId;
        this.status = 1;
    }

    /**
     * Reads every field from JSON, so the object must not be null. lastPlayed is true only when
     * "lastPlay" equals 1, and missing keys give empty strings or zero.
     */
    public Section(JSONObject jsonObject) {
        courseId = jsonObject.optString("courseId");
        courseName = jsonObject.optString("courseName");
        sectionId = jsonObject.optString("sectionId");
        sectionNumber = jsonObject.optInt("sectionNumber");
        sectionName = jsonObject.optString("sectionName");
        audioUrl = jsonObject.optString("audioUrl");
        status = jsonObject.optInt("status");
        listenTime = jsonObject.optLong("listenTime");
        lastPlayed = jsonObject.optInt("lastPlay") == 1;
        coverUrl = jsonObject.optString("coverUrl");
        totalTime = jsonObject.optLong("totalTime");
    }
}
