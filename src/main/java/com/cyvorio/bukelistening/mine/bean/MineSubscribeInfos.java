/*
 * Parses a paged subscriptions response into a message count, a more-pages flag and subscribed
 * course entries. parse lets the base class read the envelope, then reads the nested "data" object
 * and turns each element of its "list" array into a SubscribeInfo. Without "data" no field is
 * touched, so subscribeList stays null on a fresh instance.
 */
package com.cyvorio.bukelistening.mine.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineSubscribeInfos extends BaseObject {

    public int messageCount;
    public boolean hasMore;
    public List<SubscribeInfo> subscribeList;

    public class SubscribeInfo {
        public String courseId;
        public long updateTime;
        public String coverUrl;
        public String sectionName;
        public String sectionNumber;
        public String courseName;
        /**
         * True only when the server's "isFinish" is the integer 1; a missing key gives false.
         */
        public boolean finished;
        /**
         * Kept as the raw string, like sectionNumber, and not parsed into a number.
         */
        public String totalNumber;

        /**
         * Expects a non-null element; missing keys give empty strings, 0 or false.
         */
        public SubscribeInfo(JSONObject jsonObject) {
            this.courseId = jsonObject.optString("courseId");
            this.updateTime = jsonObject.optLong("updateTime");
            this.coverUrl = jsonObject.optString("coverUrl");
            this.sectionName = jsonObject.optString("sectionName");
            this.sectionNumber = jsonObject.optString("sectionNumber");
            this.courseName = jsonObject.optString("courseName");
            int isFinish = jsonObject.optInt("isFinish");
            this.finished = (isFinish == 1);
            this.totalNumber = jsonObject.optString("totalNumber");
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            int more = dataObject.optInt("hasMore");
            this.hasMore = (more == 1);
            this.messageCount = dataObject.optInt("messageCount");
            JSONArray jsonArray = dataObject.optJSONArray("list");
            // Recreated each time, so entries from an earlier parse are dropped rather than
            // appended; empty when "list" is missing.
            this.subscribeList = new ArrayList<MineSubscribeInfos.SubscribeInfo>();

            if (jsonArray != null) {
                SubscribeInfo subscribeInfo;
                for (int i = 0; i < jsonArray.length(); i++) {
                    subscribeInfo = new SubscribeInfo(jsonArray.optJSONObject(i));
                    this.subscribeList.add(subscribeInfo);
                }
            }
        }
    }
}
