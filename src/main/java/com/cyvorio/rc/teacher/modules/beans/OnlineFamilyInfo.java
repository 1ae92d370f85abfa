/*
 * Reads a student's profile and the student's parents from the response's data. The userInfo
 * object fills the top-level student fields. Each entry of the parentInfo array becomes one
 * ParentInfo appended to parents.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineFamilyInfo extends BaseObject {
    public String studentName;
    public String nickName;


    /**
     * Inner class, so instances are tied to an OnlineFamilyInfo. parse fills every field except
     * chatUserId and phone.
     */
    public class ParentInfo {
        public String name;
        public String nickName;
        public String chatUserId;
        public String phone;

        public String userId;
        public String parentId;
        public String headPhoto;
        public String username;
        /**
         * nickName and nickname are read from keys that differ only in case, and are stored
         * separately.
         */
        public String nickname;
        public String mobile;
        public String easeUserId;
    }

    public String userId;
    public String studentId;
    public String headPhoto;
    public String username;
    public String nickname;

    /**
     * Starts empty with capacity 0 and is only ever appended to, so repeated parse calls
     * accumulate parents.
     */
    public ArrayList<ParentInfo> parents = new ArrayList<OnlineFamilyInfo.ParentInfo>(
            0);

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject != null) {
            JSONObject userInfoObject = dataObject.optJSONObject("userInfo");
            // Without userInfo, all student fields stay null while parents can still be filled.
            if (userInfoObject != null) {
                userId = userInfoObject.optString("userId");
                studentId = userInfoObject.optString("studentId");
                headPhoto = userInfoObject.optString("headPhoto");
                username = userInfoObject.optString("username");
                nickname = userInfoObject.optString("nickname");
                studentName = userInfoObject.optString("studentName");
                nickName = userInfoObject.optString("nickName");
            }

            JSONArray parentInfoObject = dataObject.optJSONArray("parentInfo");
            if (parentInfoObject != null) {
                JSONObject itemObject = null;
                ParentInfo parentInfo = null;
                for (int i = 0; i < parentInfoObject.length(); i++) {
                    itemObject = parentInfoObject.optJSONObject(i);
                    // A new ParentInfo is created per array entry, so each list element is a
                    // distinct object.
                    parentInfo = new ParentInfo();
                    parentInfo.userId = itemObject.optString("userId");
                    parentInfo.parentId = itemObject.optString("parentId");
                    parentInfo.headPhoto = itemObject.optString("headPhoto");
                    parentInfo.username = itemObject.optString("username");
                    parentInfo.nickname = itemObject.optString("nickname");
                    parentInfo.mobile = itemObject.optString("mobile");
                    parentInfo.easeUserId = itemObject.optString("easeUserId");
                    parentInfo.name = itemObject.optString("name");
                    parentInfo.nickName = itemObject.optString("nickName");
                    parents.add(parentInfo);
                }
            }
        }
    }
}
