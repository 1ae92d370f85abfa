/*
 * Holds one chat group member parsed from a server JSON object, compared by user id and
 * convertible to the IMProfile type that the profile cache and table store. The JSON constructor
 * copies each string with optString, so absent keys become empty strings, and it tags the member
 * with whatever type the caller passes.
 */
package com.cyvorio.im.bean;

import android.text.TextUtils;

import com.cyvorio.im.database.IMProfile;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 聊天组成员信息
 */

public class MemberInfo implements Serializable {
    public String userId;
    public String userName;
    public String firstCharter;//首字首拼

    public String mobile;
    public String headPhoto;
    public int memberType;//解析时老师列表为1，成员列表为0
    public String studentUserId;

    public int sortKey;//排序
    public MemberInfo(){}
    /**
     * type is stored unchanged as memberType; the group parsers pass 1 for teacherList entries and
     * 0 for memberList entries.
     */
    public MemberInfo(int type, JSONObject jsonObject){
        memberType = type;
        userId = jsonObject.optString("userId");
        userName = jsonObject.optString("userName");
        firstCharter = jsonObject.optString("firstCharter");
        mobile = jsonObject.optString("mobile");
        headPhoto = jsonObject.optString("headPhoto");
        studentUserId = jsonObject.optString("studentUserId");
        // Every JSON-built member starts with sortKey -20, while the no-argument constructor
        // leaves it at 0.
        sortKey = -20;
    }

    @Override
    public boolean equals(Object obj) {
        if(this==obj){
            return true;
        }
        if(obj==null||getClass()!=obj.getClass()){
            return false;
        }
        MemberInfo another= (MemberInfo) obj;
        // Only userId decides equality, so the same user parsed as teacher and as student compares
        // equal; TextUtils.equals also treats two null ids as equal.
        return TextUtils.equals(userId,another.userId);
    }
    /**
     * userName maps to nickname and userId maps to username; the profile's own userId field is
     * left unset.
     */
    public IMProfile toIMProfile(){
        IMProfile imProfile = new IMProfile();
        imProfile.nickname = userName;
        imProfile.username = userId;
        imProfile.photoUrl = headPhoto;
        return imProfile;
    }
}
