/*
 * Represents one reply or message entry tied to a feed post, built mainly from server JSON.
 * DynamicItem creates one of these for each object in its comments array. The no-argument
 * constructor leaves all fields at Java defaults.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 回复对象
 */
@SuppressWarnings("unused")
public class ReplyItem extends BaseItem implements Serializable {
    public String headPhotoUrl;
    public String videoThumbnailUrl;
    public String imageUrl;
    public String dynamicContent;
    public String userName;
    public int replyType;
    public String replyToName;
    public int deleteState;
    public String createTime;
    public int deleteFlag;
    public String dynamicId;
    public String replyToUserName;


    public int type;// 条目类别
    public String fragmentId;// 动态或留言条目的ID
    public String toUserName;// 被回复用户昵称
    public String headPhoto;//头像
    public String content;// 内容
    public long addTime;// 发送时间
    public String fromUserName;// 用户昵称
    public String fragmentPicture;// 动态条目的缩略图url
    public String fragmentContent;// 动态条目的文字描述
    public String replyVideoPicture;// 视频条目预览图
    public String replyContent;// 留言内容
    public boolean isAuthor = false;
    //删除等级
    public int deleteLevel;
    public ReplyItem() {

    }

    /**
     * json must be non-null. The row id is taken from replyId and is 0 when missing. The server's
     * videoPicture key is stored in replyVideoPicture, and every other field reads the key of its
     * own name, so missing strings become empty and missing numbers become 0.
     */
    public ReplyItem(JSONObject json) {
        setRowId(json.optInt("replyId"));
        fragmentId = json.optString("fragmentId");
        headPhoto = json.optString("headPhoto");
        content = json.optString("content");
        addTime = json.optLong("addTime");
        fromUserName = json.optString("fromUserName");
        toUserName = json.optString("toUserName");
        isAuthor = json.optBoolean("isAuthor");
        type = json.optInt("type");
        fragmentPicture = json.optString("fragmentPicture");
        fragmentContent = json.optString("fragmentContent");
        replyVideoPicture = json.optString("videoPicture");
        replyContent = json.optString("replyContent");
        deleteLevel = json.optInt("deleteLevel");
        headPhotoUrl = json.optString("headPhotoUrl");
        videoThumbnailUrl = json.optString("videoThumbnailUrl");
        imageUrl = json.optString("imageUrl");
        dynamicContent = json.optString("dynamicContent");
        userName = json.optString("userName");
        replyType = json.optInt("replyType");
        replyToName = json.optString("replyToName");
        deleteState = json.optInt("deleteState");
        // createTime is kept as the raw string, while addTime above is read as a long, so the two
        // are not interchangeable.
        createTime = json.optString("createTime");
        deleteFlag = json.optInt("deleteFlag");
        dynamicId = json.optString("dynamicId");
        replyToUserName = json.optString("replyToUserName");
    }

}
