/*
 * Parses a page of reward and criticism records for a class: totals of positive and negative
 * scores, rates, a hasMore paging flag, and one OnlineClassMemberReportInfo per list entry.
 * reports starts empty and parse only appends to it, so records accumulate when one object is
 * parsed more than once. items is never filled by parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级学生的奖励与批评列表
 */
public class OnlineClassMemberReportInfos extends BaseObject {
    public int rate;
    public ArrayList<String> items = new ArrayList<>();


    public List<OnlineClassMemberReportInfo> reports = new ArrayList<OnlineClassMemberReportInfo>();

    // 奖励总数
    public int positiveScore;

    // 批评总数
    public int negativeScore;

    // 正分比率
    public int positiveRate;

    /**
     * False when the key is missing, because optBoolean defaults to false.
     */
    public boolean hasMore;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);

        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null) {
            return;
        }

        hasMore = jsonData.optBoolean("hasMore");
        positiveScore = jsonData.optInt("positiveScore");
        negativeScore = jsonData.optInt("negativeScore");
        positiveRate = jsonData.optInt("positiveRate");
        rate = jsonData.optInt("rate");

        JSONArray jsonArray = jsonData.optJSONArray("list");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                OnlineClassMemberReportInfo reportInfo = new OnlineClassMemberReportInfo();
                reportInfo.tagScore = jsonItem.optInt("tagScore");
                reportInfo.tagName = jsonItem.optString("tagName");
                reportInfo.tagIcon = jsonItem.optString("tagIcon");
                // Both times are read as longs and stored without conversion; each becomes 0 when
                // its key is missing.
                reportInfo.startTime = jsonItem.optLong("startTime");
                reportInfo.addTime = jsonItem.optLong("addTime");
                reportInfo.behaviourId = jsonItem.optInt("behaviourId");
                // Only the integer 1 sets the flag; 0, any other value or a missing key leaves it
                // false.
                reportInfo.isAllStudent = jsonItem.optInt("isAllStudent") == 1 ? true : false;
                reportInfo.studentName = jsonItem.optString("studentName");
                reportInfo.studentId = jsonItem.optString("studentId");
                reports.add(reportInfo);
            }
        }
    }

    /**
     * parse sets only the tag, time, behaviour and student fields, so title, iconUrl, score, time
     * and isWholeClass keep their defaults.
     */
    public static class OnlineClassMemberReportInfo implements Serializable {
        public String title;
        public String iconUrl;
        public int score;
        public long time;
        public boolean isWholeClass;


        public int tagScore;

        public String tagName;

        public String tagIcon;

        public long startTime;

        public long addTime;

        public int behaviourId;

        /**
         * 0 不是全体学生，1 全体学生
         */
        public boolean isAllStudent = false;

        public String studentName;

        public String studentId;
    }
}
