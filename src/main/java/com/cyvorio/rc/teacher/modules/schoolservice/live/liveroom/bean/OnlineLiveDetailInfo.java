/*
 * Parses the live-room detail response. After the base class parse runs, values are read from the
 * nested "data" object into the public fields. Missing numbers become 0 and missing strings become
 * "", because of the optInt and optString defaults. The isSubscribe and isSilence flags are true
 * only when the value is exactly 1. title is not read from the response; it is copied from
 * courseName.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineLiveDetailInfo extends BaseObject {
        /** 角色名称 */
        public String roleName;

        /** 介绍文案 */
        public String shareDesc;

        /** 介绍连接 */
        public String shareUrl;

        /** 分享标题 */
        public String title;

        /** 老师姓名*/
        public String teacherName;

        /** 课程名称 **/
        public String courseName;

        /** 直播状态 **/
        public int status;

        /** 金币总数 **/
        public int coinTotal;

        /** PPT图片数组 **/
        public List<String> pptUrls = new ArrayList<String>();

        /** 直播间Id **/
        public String roomId;

        /** 是否已订阅 **/
        public boolean subscribed;

        /** 角色ID */
        public String roleId;

        /** 学生是否被禁言了,true 禁言 **/
        public boolean silenced;

        /**
         * Read from "listenNum"; it is 0 when that key is absent.
         */
        public int listenNum;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);

            // Without a "data" object in the response, the fields keep their current values.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }

            status = data.optInt("status");
            listenNum = data.optInt("listenNum");
            // For example, "isSubscribe": 1 gives true, while 0, 2 or an absent key gives false.
            subscribed = data.optInt("isSubscribe") == 1;
            roomId = data.optString("roomId");
            courseName = data.optString("courseName");
            roleId = data.optString("roleId");
            roleName = data.optString("roleName");
            JSONArray pptList = data.optJSONArray("pptList");
            // Slides are appended to the existing list without clearing it first, so parsing into
            // the same object twice leaves the earlier URLs in front of the new ones. An absent or
            // empty "pptList" leaves the list as it was.
            if (pptList != null && pptList.length() > 0) {
                for (int i = 0; i < pptList.length(); i++) {
                    // optString returns "" for a position that has no value, so the list keeps one
                    // entry for each array slot.
                    String ppt = pptList.optString(i);
                    pptUrls.add(ppt);
                }
            }
            coinTotal = data.optInt("coinTotal");
            teacherName = data.optString("teacherName");
            shareUrl = data.optString("shareUrl");
            shareDesc = data.optString("shareDesc");
            // courseName must be set above before this copy, or title would receive a stale value.
            title = courseName;
            // Same rule as subscribed: only 1 means the student cannot post.
            silenced = data.optInt("isSilence") ==1 ;
        }
}
