/*
 * Represents one entry in a message list, filled either field by field after the empty constructor
 * or from a JSON object. It reports one view type for every message and compares entries by
 * messageId alone.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.MultiItemEntity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @desc 记录消息列表子项
 */

public class MessageItem implements MultiItemEntity, Serializable {
    public boolean isGroup;
    public long time;

//    1.收到新评论
//    2.收到收藏
//    3.被移出群
//    4.被踢出教研组

    public String messageId;
    public int messageType;//1收到新评论 2 收到收藏 3 被移出群,4被踢出教研组
    public String image;//头像
    public String title;//用户
    public String shortMessage;//消息 通过类型拼接的
    public long timestamp;
    public long unreadNum;
    public String stateMsg;//这个是补充消息内容的 --被踢出群，--通过提供的资源被管理员收藏为样板
    public boolean checked=false;

    public MessageItem(){

    }

    /**
     * jsonObject must be non-null. messageId is not read here, so it stays null unless it is set
     * afterwards.
     */
    public MessageItem(JSONObject jsonObject){
        messageType=jsonObject.optInt("messageType");
        image=jsonObject.optString("image");
        title=jsonObject.optString("title");
        shortMessage=jsonObject.optString("shortMessage");
        timestamp=jsonObject.optLong("timestamp");
        unreadNum=jsonObject.optLong("unreadNum");
        stateMsg=jsonObject.optString("stateMsg");
        isGroup = jsonObject.optBoolean("isGroup");
        time = jsonObject.optLong("time");
    }

    @Override
    public int getItemType() {
        // Every messageType, whether listed or not, falls through to the same view type 17.
        switch (messageType){
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                return 17;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this==o){
            return true;
        }
        if(o==null||getClass()!=o.getClass()){
            return false;
        }

        MessageItem that=(MessageItem) o;
        // TextUtils.equals treats two nulls as equal, so entries whose messageId is still null all
        // compare equal. hashCode maps null to 0 to match.
        return TextUtils.equals(messageId,that.messageId);
    }

    @Override
    public int hashCode() {
        return messageId==null?0:messageId.hashCode();
    }
}
