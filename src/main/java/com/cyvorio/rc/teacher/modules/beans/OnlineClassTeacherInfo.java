/*
 * Reads a teacher's profile response. data.userInfo fills the user fields, data.classList becomes
 * ClassInfo entries in classList, and the flags and chat fields come straight from data. When data
 * is absent nothing is set, so every String stays null and both flags stay false. A key missing
 * inside data reads as an empty string, zero or false through the opt accessors.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClassTeacherInfo extends BaseObject {
    public String userName;
    public String nickName;
    public boolean canSendMessage;
    public ArrayList<OnlineClassTeacherInfo.ClassInfo> classList = new ArrayList<>();
    public String chatId;
    public String chatUserId;
    public String name;
    public String phone;

    public String userId;
    public String teacherId;
    public String headPhoto;
    public String username;
    public String nickname;
    public String mobile;
    public String easeUserId;
    public boolean canChat;
    public ArrayList<ClassInfo> classInfos = new ArrayList<ClassInfo>(0);

    /**
     * ClassInfo is an inner, non-static class, so each one is tied to an OnlineClassTeacherInfo
     * instance and is created inside parse.
     */
    public class ClassInfo {
        public String classImage;

        public String className;
        public String classCode;
        public String classHeadPhoto;
    }

    public OnlineClassTeacherInfo() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject obj = json.optJSONObject("data");
        if (obj != null) {

            // A missing userInfo object leaves userId through easeUserId null, while the rest of
            // data is still read.
            JSONObject objInfo = obj.optJSONObject("userInfo");
            if (objInfo != null) {
                userId = objInfo.optString("userId");
                teacherId = objInfo.optString("teacherId");
                headPhoto = objInfo.optString("headPhoto");
                username = objInfo.optString("username");
                nickname = objInfo.optString("nickname");
                mobile = objInfo.optString("mobile");
                easeUserId = objInfo.optString("easeUserId");
            }
            JSONArray array = obj.optJSONArray("classList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objClass = array.optJSONObject(i);
                    ClassInfo info = new ClassInfo();
                    info.classCode = objClass.optString("classCode");
                    // The class photo comes from the headPhoto key of each class entry, the same
                    // key name the user's own photo uses.
                    info.classHeadPhoto = objClass.optString("headPhoto");
                    info.className = objClass.optString("className");
                    // Entries are appended, so a second parse on the same instance adds to the
                    // classes already held.
                    classList.add(info);
                }
            }

            // canChat is true only for the integer 1. A missing key or any other number gives
            // false, so 2 reads as false.
            canChat = obj.optInt("canChat") == 1;
            userName = obj.optString("userName");
            nickName = obj.optString("nickName");
            // Unlike canChat, canSendMessage is read as a JSON boolean instead of an integer flag.
            canSendMessage = obj.optBoolean("canSendMessage");
            chatId = obj.optString("chatId");
            chatUserId = obj.optString("chatUserId");
            name = obj.optString("name");
            phone = obj.optString("phone");
        }
    }
}
