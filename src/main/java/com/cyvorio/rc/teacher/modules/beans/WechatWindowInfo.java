/*
 * Reads the app id, user name, path and source for opening a WeChat mini program view from a JSON
 * object. A null object leaves all four fields null.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class WechatWindowInfo implements Serializable{

    /** 微信的AppID */
    public String appId;
    /** 原始ID */
    public String userName;
    /** 页面路径 */
    public String path;
    /** 微信打开APP时来源 */
    public String source;

    public WechatWindowInfo(JSONObject object) {
        if(object != null){
            appId = object.optString("appId");
            userName = object.optString("userName");
            path = object.optString("path");
            source = object.optString("source");
        }
    }

    /**
     * The labels carry an "m" prefix that the field names do not have.
     */
    @Override
    public String toString() {
        return "WechatWindowInfo{" +
                "mAppId='" + appId + '\'' +
                ", mUserName='" + userName + '\'' +
                ", mPath='" + path + '\'' +
                ", mSource='" + source + '\'' +
                '}';
    }
}
