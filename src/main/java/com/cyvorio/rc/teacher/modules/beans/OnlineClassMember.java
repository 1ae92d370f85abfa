/*
 * Parses an activity's member list, where data is a JSON array rather than an object. parse reads
 * it only when isAvailable() from BaseObject returns true, then builds one MemberInfo per kept
 * entry. memberList is never filled by parse.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级活动开课名单
 */
public class OnlineClassMember extends BaseObject {
    public ArrayList<String> memberList = new ArrayList<>();


    public List<MemberInfo> members;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        if (isAvailable()) {
            JSONArray jsonArray = jsonResult.optJSONArray("data");
            // members stays null when isAvailable() is false, and each available parse replaces it
            // with a new list.
            members = new ArrayList<OnlineClassMember.MemberInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                MemberInfo info = new MemberInfo();
                JSONObject json = jsonArray.optJSONObject(i);
                info.userName = json.optString("userName");
                // Entries with an empty or missing userName are skipped entirely, so members can
                // be shorter than the array.
                if (TextUtils.isEmpty(info.userName)) {
                    continue;
                }
                info.headPhoto = json.optString("headPhoto");
                info.studentId = json.optString("studentId");
                info.avgSpendTime = json.optInt("avgSpendTime");
                info.avgRightRate = json.optString("avgRightRate");
                info.submitRate = json.optString("submitRate");
                members.add(info);
            }
        }
    }

    public static class MemberInfo implements Serializable {
        public String userName;
        public String headPhoto;
        public String studentId;
        public int avgSpendTime;
        public String avgRightRate;
        public String submitRate;
    }
}
