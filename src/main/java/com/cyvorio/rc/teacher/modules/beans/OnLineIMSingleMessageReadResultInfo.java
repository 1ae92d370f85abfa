/*
 * Parses the read state of one group message: its counts, two pairs of reminder flags, member name
 * strings, and doList and unDoList of ReadMemberInfo rows. Every ReadMemberInfo reports the fixed
 * item type -30, so done and not-done rows share one row type.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//单条信息的已读未读结果
public class OnLineIMSingleMessageReadResultInfo extends BaseObject implements Serializable {
    public boolean remindMsg;
    public boolean remindVoice;
    public String unreadMembers;
    public String readMembers;
    public int messageType;
    public int unreadCount;
    public int readCount;


    public String groupId;
    public String messageId;
    /**
     * doCount and unDoCount are read from the reply, not taken from the list sizes, so they can
     * differ from doList and unDoList.
     */
    public int doCount;
    public int unDoCount;
    public boolean hasVoiceRemind;
    public boolean hasMsgRemind;
    public int showType;

    public ArrayList<ReadMemberInfo> doList = new ArrayList<>();
    public ArrayList<ReadMemberInfo> unDoList = new ArrayList<>();

    public static class ReadMemberInfo implements MultiItemEntity, Serializable {
        public String userName;

        public String headPhoto;
        public String parentName;
        public String parentId;

        /**
         * item must be a non-null object; every field is read from it without a check.
         */
        public ReadMemberInfo(JSONObject item) {
            this.headPhoto = item.optString("headPhoto");
            this.parentName = item.optString("parentName");
            this.parentId = item.optString("parentId");
            userName = item.optString("userName");
        }

        @Override
        public int getItemType() {
            return -30;
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if(jsonObject == null) return;

        JSONObject data_obj = jsonObject.optJSONObject("data");
        if(data_obj != null) {
            this.groupId = data_obj.optString("groupId");
            this.messageId = data_obj.optString("messageId");
            this.doCount = data_obj.optInt("doCount");
            this.unDoCount = data_obj.optInt("unDoCount");
            this.showType = data_obj.optInt("showType");
            // These flags come from the integer keys msgRemind and voiceRemind, where only 1
            // counts as set. remindMsg and remindVoice come from separate boolean keys and are
            // filled independently.
            this.hasMsgRemind = data_obj.optInt("msgRemind") == 1;
            this.hasVoiceRemind = data_obj.optInt("voiceRemind") == 1;
            remindMsg = data_obj.optBoolean("remindMsg");
            remindVoice = data_obj.optBoolean("remindVoice");
            unreadMembers = data_obj.optString("unreadMembers");
            readMembers = data_obj.optString("readMembers");
            messageType = data_obj.optInt("messageType");
            unreadCount = data_obj.optInt("unreadCount");
            readCount = data_obj.optInt("readCount");
            // doList and unDoList must be present as arrays, with each entry an object, because
            // neither is checked for null.
            JSONArray do_array = data_obj.optJSONArray("doList");
            if(do_array.length() > 0) {
                for(int i = 0; i<do_array.length(); i++) {
                    JSONObject item_obj = do_array.optJSONObject(i);
                    ReadMemberInfo memberInfo = new ReadMemberInfo(item_obj);
                    // parse appends to both lists without clearing them first.
                    doList.add(memberInfo);
                }
            }
            JSONArray unDo_array = data_obj.optJSONArray("unDoList");
            if(unDo_array.length() > 0) {
                for(int i=0; i<unDo_array.length(); i++) {
                    JSONObject item_obj = unDo_array.optJSONObject(i);
                    ReadMemberInfo memberInfo = new ReadMemberInfo(item_obj);
                    unDoList.add(memberInfo);
                }
            }
        }
    }
}
