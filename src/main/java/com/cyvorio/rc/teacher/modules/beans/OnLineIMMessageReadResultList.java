/*
 * Parses read and unread counts for a group's messages from the reply's data object. Each object
 * entry of data.list becomes one ReadStatusInfo tagged with the group's id, and entries that are
 * not objects are skipped.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//已读未读列表
public class OnLineIMMessageReadResultList extends BaseObject implements Serializable {

    public String groupId;

    public int groupPersonCount;

    public ArrayList<ReadStatusInfo> readStatuses = new ArrayList<>();

    public static class ReadStatusInfo implements Serializable {
        public int readCount;
        public int unReadCount;
        public int showType;
        public String messageId;
        public String groupId;
        public int matchStatus;
        public int examStatus;
        public int totalCount;

        /**
         * Leaves all counts at 0 and both ids null.
         */
        public ReadStatusInfo() {

        }

        public ReadStatusInfo(JSONObject item, String groupId) {
            this.readCount = item.optInt("readCount");
            this.unReadCount = item.optInt("unReadCount");
            this.showType = item.optInt("showType");
            this.messageId = item.optString("messageId");
            this.matchStatus = item.optInt("matchStatus");
            this.examStatus = item.optInt("examStatus");
            // totalCount is derived, not read: 8 read and 12 unread give 20.
            this.totalCount = this.unReadCount + this.readCount;
            // groupId comes from the enclosing reply, not the item, so every entry from one parse
            // shares it.
            this.groupId = groupId;
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject == null) return;
        JSONObject data_obj = jsonObject.optJSONObject("data");
        if(data_obj != null) {
            this.groupId = data_obj.optString("groupId");
            this.groupPersonCount = data_obj.optInt("groupPersonCount");

            // data.list must be present as an array, because its length is read without a null
            // check.
            JSONArray list_array = data_obj.optJSONArray("list");
            if (list_array.length() > 0) {
                for(int i = 0; i<list_array.length(); i++) {
                    JSONObject item_obj = list_array.optJSONObject(i);
                    if(item_obj != null) {
                        ReadStatusInfo info = new ReadStatusInfo(item_obj, groupId);
                        readStatuses.add(info);
                    }
                }
            }
        }
    }
}
