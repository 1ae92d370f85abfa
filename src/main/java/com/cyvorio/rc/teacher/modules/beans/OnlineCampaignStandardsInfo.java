/*
 * Reads a campaign's status, dates, share and title text, reward totals and countdown, a red
 * packet, a task list and a page of participants from the data object. Countdown parts are
 * normalised to two characters, the red packet is packed into a homework list item, and tasks and
 * participants are built by the nested classes from their own JSON objects.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineCampaignStandardsInfo extends BaseObject {

    public String status;
    public String startTime;
    public String inviteCode;
    public String endTime;
    public String schoolName;
    public String nativeShareUrl;
    public String subTitle;
    public String joinTitle;
    public String totalCoin;
    public String multiple;
    public String rewardDay;
    public String rewardHour;
    public String rewardMinute;
    public String totalDay;
    public String totalJoin;
    public String successJoin;
    public String ruleUrl;
    public boolean isKernelTeacher;
    public OnlineHomeworkInfo.HomeworkItem redPacket;
    public List<CampaignTask> taskList = new ArrayList<>();
    public List<CampaignStandards> standardsList = new ArrayList<>();
    public int nextPage;

    /**
     * taskList and standardsList are created once and only appended to, so a second parse adds to
     * the entries already there.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if(data == null) return;

        status = data.optString("status");
        inviteCode = data.optString("inviteCode");
        startTime = data.optString("startTime");
        endTime = data.optString("endTime");
        schoolName = data.optString("schoolName");
        nativeShareUrl = data.optString("nativeShareUrl");
        JSONObject titleInfo = data.optJSONObject("titleInfo");
        // Without titleInfo, subTitle and joinTitle keep their previous values, which are null on
        // a new object.
        if (titleInfo != null) {
            subTitle = titleInfo.optString("sub");
            joinTitle = titleInfo.optString("join");
        }

        totalCoin = data.optString("totalCoin");
        multiple = data.optString("multiple");
        rewardDay = data.optString("rewardDay");
        // Pads the day to two characters: missing or empty gives 00, 5 gives 05, and 12 or longer
        // values are kept as they are; the hour and minute below follow the same rule.
        if(TextUtils.isEmpty(rewardDay)){
            rewardDay = "00";
        } else {
            if (rewardDay.length() == 1) {
                rewardDay = "0" + rewardDay;
            }
        }
        rewardHour = data.optString("rewardHour");
        if(TextUtils.isEmpty(rewardHour)){
            rewardHour = "00";
        } else {
            if (rewardHour.length() == 1) {
                rewardHour = "0" + rewardHour;
            }
        }
        rewardMinute = data.optString("rewardMinute");
        if(TextUtils.isEmpty(rewardMinute)){
            rewardMinute = "00";
        } else {
            if (rewardMinute.length() == 1) {
                rewardMinute = "0" + rewardMinute;
            }
        }
        totalDay = data.optString("totalDay");
        totalJoin = data.optString("totalJoin");
        successJoin = data.optString("successJoin");
        ruleUrl = data.optString("ruleUrl");
        // True only for the value 1; a missing key or any other number gives false.
        isKernelTeacher = data.optInt("isKernelTeacher") == 1;

        JSONObject redpkg = data.optJSONObject("redpkg");
        if (redpkg != null) {
            // The red packet is carried in a HomeworkItem with itemType -1; only the packet fields
            // and headPhoto are set.
            redPacket = new OnlineHomeworkInfo.HomeworkItem();
            redPacket.redPacketId = redpkg.optInt("pkgId");// 红包pkgId
            redPacket.redPacketDesc = redpkg.optString("desc");// 红包desc
            redPacket.redPacketCoin = redpkg.optInt("coin");// 红包coin
            redPacket.redPacketCount = redpkg.optInt("count");// 红包count
            redPacket.itemType = -1;
            redPacket.headPhoto = redpkg.optString("headPhoto");
        }

        JSONArray taskArr = data.optJSONArray("taskList");
        if (taskArr != null){
            for (int i = 0; i < taskArr.length(); i++) {
                JSONObject task = taskArr.optJSONObject(i);
                CampaignTask campaignTask = new CampaignTask(task);
                taskList.add(campaignTask);
            }
        }

        // Defaults to 0 when the key is missing.
        nextPage = data.optInt("nextPage");

        JSONArray joins = data.optJSONArray("joinList");
        if (joins != null) {
            for (int i = 0; i < joins.length(); i++) {
                JSONObject js = joins.optJSONObject(i);
                CampaignStandards standards = new CampaignStandards(js);
                standardsList.add(standards);
            }
        }
    }

    /**
     * One participant row; isJoined is true for any non-zero status, and a missing status counts
     * as 0.
     */
    public static class CampaignStandards {

        public String headPhoto;
        public String userName;
        public String coin;
        public boolean isJoined;

        public CampaignStandards(JSONObject jsonObject) {
            headPhoto = jsonObject.optString("headPhoto");
            userName = jsonObject.optString("userName");
            coin = jsonObject.optString("coin");
            isJoined = jsonObject.optInt("status") != 0;
        }
    }

    /**
     * One campaign task; the JSON keys name, icon, coin and desc map to the task-prefixed fields,
     * and the counts are kept as strings.
     */
    public static class CampaignTask {
        public String dailyTaskId;
        public String taskName;
        public String taskIcon;
        public String finishTimes;
        public String totalTimes;
        public String taskCoin;
        public String taskDesc;

        public CampaignTask(JSONObject jsonObject){
            dailyTaskId = jsonObject.optString("dailyTaskId");
            taskName = jsonObject.optString("name");
            taskIcon = jsonObject.optString("icon");
            finishTimes = jsonObject.optString("finishTimes");
            totalTimes = jsonObject.optString("totalTimes");
            taskCoin = jsonObject.optString("coin");
            taskDesc = jsonObject.optString("desc");
        }

    }
}
