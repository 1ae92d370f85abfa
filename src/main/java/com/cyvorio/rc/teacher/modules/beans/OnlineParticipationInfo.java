/*
 * Reads a participation report: a school-service flag, end and reminder times, share texts and
 * link, and three parent lists split into unbound, unread and read. parse calls super.parse and
 * stops if "data" is not an object. The three lists are filled by the same per-entry copy of
 * userId, userName and headPic, and are appended to rather than cleared, so a repeated parse adds
 * duplicates.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineParticipationInfo extends BaseObject implements Serializable {
    //是否为校本服务
    public boolean isSchoolService;
    //截止时间（毫秒）
    public long endTime;
    //提醒时间（毫秒）
    public long remindTime;
    //分享标题
    public String shareHeading;
    //分享小标题
    public String shareSubheading;
    //分享链接
    public String shareUrl;
    //未绑定家长列表
    public ArrayList<ParentInfo> unbindList = new ArrayList<ParentInfo>();
    //未读家长列表
    public ArrayList<ParentInfo> unreadList = new ArrayList<ParentInfo>();
    //已读家长列表
    public ArrayList<ParentInfo> readList = new ArrayList<ParentInfo>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
        if (dataJsonObject == null) {
            return;
        }

        // Only the integer 1 counts as a school service; 0, other numbers or a missing key give
        // false.
        isSchoolService = dataJsonObject.optInt("isSchoolService") == 1;
        // The server value is in seconds and multiplying by 1000 gives milliseconds, e.g. 90
        // becomes 90000; a missing key gives 0.
        remindTime = dataJsonObject.optLong("remindTime") * 1000;
        endTime = dataJsonObject.optLong("endTime") * 1000;
        shareHeading = dataJsonObject.optString("shareHeading");
        shareSubheading = dataJsonObject.optString("shareSubheading");
        shareUrl = dataJsonObject.optString("shareUrl");
        // A missing or non-array list is skipped, leaving the matching field list as it was.
        JSONArray unbingArray = dataJsonObject.optJSONArray("unBindList");
        if (unbingArray != null) {
            for (int i = 0; i < unbingArray.length(); i++) {
                JSONObject temp = unbingArray.optJSONObject(i);
                ParentInfo parentInfo1 = new ParentInfo();
                parentInfo1.userId = temp.optString("userId");
                parentInfo1.userName = temp.optString("userName");
                parentInfo1.headPic = temp.optString("headPic");
                unbindList.add(parentInfo1);
            }
        }
        JSONArray unReadArray = dataJsonObject.optJSONArray("unReadList");
        if (unReadArray != null) {
            for (int i = 0; i < unReadArray.length(); i++) {
                JSONObject temp = unReadArray.optJSONObject(i);
                ParentInfo parentInfo1 = new ParentInfo();
                parentInfo1.userId = temp.optString("userId");
                parentInfo1.userName = temp.optString("userName");
                parentInfo1.headPic = temp.optString("headPic");
                unreadList.add(parentInfo1);
            }
        }
        JSONArray readArray = dataJsonObject.optJSONArray("readList");
        if (readArray != null) {
            for (int i = 0; i < readArray.length(); i++) {
                JSONObject temp = readArray.optJSONObject(i);
                ParentInfo parentInfo1 = new ParentInfo();
                parentInfo1.userId = temp.optString("userId");
                parentInfo1.userName = temp.optString("userName");
                parentInfo1.headPic = temp.optString("headPic");
                readList.add(parentInfo1);
            }
        }
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing OnlineParticipationInfo,
     * which parse supplies implicitly.
     */
    public class ParentInfo implements Serializable{
        //用户Id
        public String userId;
        //用户名称
        public String userName;
        //用户头像
        public String headPic;
    }
}
