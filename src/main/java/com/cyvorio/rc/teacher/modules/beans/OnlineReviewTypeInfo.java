/*
 * Parses the review paper types, turning each element of data into a TypeInfo appended in order.
 * typeInfos is created with the object, and parse points types at that same list.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//获取复习试卷type数据结构
public class OnlineReviewTypeInfo extends BaseObject implements Serializable {
    /**
     * typeInfos is never null. parse appends to it without clearing, so a second parse with data
     * adds the types again after the first set.
     */
    public ArrayList<TypeInfo> typeInfos = new ArrayList<>();

    /**
     * types stays null when "data" is missing; otherwise it is the typeInfos list the screen reads.
     * Each array element becomes one TypeInfo, in order.
     */
    public List<TypeInfo> types;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return;
        }
        // After this assignment types and typeInfos are one list object, so adding through either
        // shows in both.
        types = typeInfos;
        for (int i = 0; i < array.length(); i++) {
            JSONObject itemJson = array.optJSONObject(i);
            TypeInfo typeInfo = new TypeInfo(itemJson);
            types.add(typeInfo);
        }
    }

    @Override
    public String toString() {
        return "OnlineReviewTypeInfo{" +
                "typeInfos=" + types +
                '}';
    }

    public static class TypeInfo implements Serializable {
        public int type;
        public String title;
        public String desc;
        public String flag;
        public long updateTime;

        /**
         * Absent keys give 0 for type, an empty string for the text fields and 0 for updateTime.
         */
        public TypeInfo(JSONObject json) {
            this.type = json.optInt("type");
            this.title = json.optString("title");
            this.desc = json.optString("desc");
            this.flag = json.optString("flag");
            this.updateTime = json.optLong("updateTime");
        }

        @Override
        public String toString() {
            return "TypeInfo{" +
                    "type=" + type +
                    ", title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", flag='" + flag + '\'' +
                    ", updateTime=" + updateTime +
                    '}';
        }
    }
}
