/*
 * Parses the overview of one online dubbing homework from the response's "data" object. It copies
 * mostly string fields as they come, plus a list of knowledge tags, the coin fields, and a
 * SubmitData block with submission counts and one row per student. When data is absent, parse
 * returns without touching any field, so knowledges and submitData stay null. When data is
 * present, both are always created, possibly empty or with null fields.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDubbingOverviewDetailInfo extends BaseObject {
    public String submitInfo;
    public int notificationStatus;
    public String coinCount;
    public int coinStatus;
    public String coverUrl;
    public String coinMax;


    public List<String> knowledges;

    public String homeworkId;

    public String questionType;

    public String pubTime;

    public String endTime;

    public String overTimeFlag;

    public String pubTimeText;

    public String difficulty;

    public String totalTimes;

    public String videoName;

    public String videoUrl;

    public String videoCoverImg;

    public String source;

    public int reportDone;

    public String assignHomeworkCoin;

    public String assignHomeworkCoinMax;

    public int assignHomeworkCoinStatus;

    public String avgRate;

    public SubmitData submitData;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // Created before the array is read, so knowledges is empty rather than null when data
            // has no knowledges.
            knowledges = new ArrayList<>();
            homeworkId = data.optString("homeworkId");
            questionType = data.optString("questionType");
            // The key is lowercase pubtime, unlike pubTimeText below.
            pubTime = data.optString("pubtime");
            endTime = data.optString("endTime");
            overTimeFlag = data.optString("overTimeFlag");
            pubTimeText = data.optString("pubTimeText");
            difficulty = data.optString("difficulty");
            totalTimes = data.optString("totalTimes");
            videoName = data.optString("videoName");
            videoUrl = data.optString("videoUrl");
            videoCoverImg = data.optString("videoCoverImg");
            source = data.optString("source");
            reportDone = data.optInt("reportDone");
            assignHomeworkCoin = data.optString("assignHomeworkCoin");
            assignHomeworkCoinMax = data.optString("assignHomeworkCoinMax");
            assignHomeworkCoinStatus = data.optInt("assignHomeworkCoinStatus");
            // 概览的领取金币读 coinCount 和 coinStatus
            coinCount = assignHomeworkCoin;
            coinStatus = assignHomeworkCoinStatus;
            JSONArray array = data.optJSONArray("knowledges");
            // Entries are cast to String and added in array order; the loop guard covers a missing
            // array.
            for (int i = 0; array != null && i < array.length(); i++) {
                String tag = (String) array.opt(i);
                if (tag != null) {
                    knowledges.add(tag);
                }
            }
            avgRate = data.optString("avgRate");
            submitInfo = data.optString("submitInfo");
            notificationStatus = data.optInt("notificationStatus");
            coverUrl = data.optString("coverUrl");
            // coinMax has its own key and is not copied from assignHomeworkCoinMax, unlike
            // coinCount and coinStatus above.
            coinMax = data.optString("coinMax");

            // Built even when submitData is absent; then its counts and studentList are null.
            submitData = new SubmitData(data.optJSONObject("submitData"));
        }
    }

    /**
     * One student row; every value, rank included, is kept as a string from the JSON.
     */
    public static class StudentItem implements Serializable {
        public String rank;
        public String studentId;
        public String userName;
        public String rightRate;
        public String spendTime;
        public String onTime;
        public String headPhoto;
        public String sticky;

        public StudentItem(JSONObject object) {
            if (object != null) {
                rank = object.optString("rank");
                studentId = object.optString("studentId");
                userName = object.optString("userName");
                rightRate = object.optString("rightRate");
                spendTime = object.optString("spendTime");
                onTime = object.optString("onTime");
                headPhoto = object.optString("headPhoto");
                sticky = object.optString("sticky");
            }
        }
    }

    public static class SubmitData implements Serializable {

        public String submitCount;

        public String studentCount;

        public List<StudentItem> studentList;

        public SubmitData(JSONObject object) {
            if (object != null) {
                submitCount = object.optString("submitCount");
                studentCount = object.optString("studentCount");
                // Created for any non-null object, so the list is empty rather than null when list
                // is missing; a null element still adds a row with null fields.
                studentList = new ArrayList<>();
                if (object.has("list")) {
                    JSONArray list = object.optJSONArray("list");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            StudentItem studentItem = new StudentItem(list.optJSONObject(i));
                            studentList.add(studentItem);
                        }
                    }
                }
            }
        }
    }
}
