/*
 * Holds a chat partner's rest schedule and IM profile from the reply's data object, and answers
 * whether that partner is resting now. parse cuts the begin and end times to five characters.
 * isInRestPeriod then checks restStatus first and the current clock time second.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

import org.json.JSONObject;

public class OnLineIMChatUserInfo extends BaseObject {
    public String restStartTime;
    public String restTime;


    /**
     * The default of 3 survives a missing or zero restStatus, because parse only overwrites it
     * with non-zero values.
     */
    public int restStatus = 3;

    public String beginTime;

    public String endTime;

    /** 对方的IM资料, 键名同 OnlineIMProfileInfo 的 userInfoList */
    private IMProfile userItem;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        if (object != null) {
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                if (data.optInt("restStatus") != 0) {
                    restStatus = data.optInt("restStatus");
                }
                beginTime = data.optString("beginTime");
                endTime = data.optString("endTime");
                restStartTime = data.optString("restStartTime");
                restTime = data.optString("restTime");
                userItem = new IMProfile();
                userItem.username = data.optString("easemobUsername");
                userItem.userId = data.optString("userId");
                userItem.nickname = data.optString("name");
                userItem.photoUrl = data.optString("headPhoto");

                // Applied after reading, so a raw 08:30:00 is stored as 08:30.
                beginTime = formatTime(beginTime);
                endTime = formatTime(endTime);

            }
        }
    }

    public IMProfile getUserItem() {
        return userItem;
    }

    /**
     * 是否设置于休息时间
     */
    public boolean isInRestPeriod() {
        // Missing times take priority over restStatus: with an empty begin or end the answer is
        // false, even for status 1 or 2.
        if (TextUtils.isEmpty(beginTime) || TextUtils.isEmpty(endTime)) {
            return false;
        }
        if (restStatus == 1 || restStatus == 2) {
            return true;
        }

        String curTime = DateUtils.format(System.currentTimeMillis(), "HH:mm");
        boolean before = DateUtils.isTimeBefore(beginTime, curTime);
        boolean after = DateUtils.isTimeBefore(curTime, endTime);
        // When beginTime is before endTime the window lies within one day and both checks must
        // hold. Otherwise it wraps past midnight and either check is enough.
        boolean sameDay = DateUtils.isTimeBefore(beginTime, endTime);
        if (sameDay ? (before && after) : (before || after)) {
            return true;
        }
        return false;
    }


    private String formatTime(String srcTime) {
        // Spaces are removed before cutting, so 08 : 30 becomes 08:30. Strings shorter than five
        // characters come back whole.
        String time = srcTime.replace(" ", "");
        int len = time.length();
        if (len >= 5) {
            return time.substring(0, 5);
        }
        return time;
    }
}
