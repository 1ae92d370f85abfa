/*
 * Parses a list of homework groups: each element of the "data" array becomes a HomeworkGatherItem
 * appended to groups, and its constructor copies group, class and count keys.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeworkGatherInfo extends BaseObject {

    public List<HomeworkGatherItem> groups = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A missing or non-array "data" leaves groups unchanged; there is no catch, so a null
        // jsonObject throws.
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A null or non-object element still adds an item, with every field left null or
                // 0.
                groups.add(new HomeworkGatherItem(array.optJSONObject(i)));
            }
        }
    }

    public class HomeworkGatherItem implements Serializable {
        public int assignCount;
        public String classId;

        public String groupId;
        public String groupName;
        public int homeworkNum;
        public String classIds;
        public String className;

        public HomeworkGatherItem(JSONObject jsonObject) {
            if (jsonObject != null) {
                groupId = jsonObject.optString("groupId");
                groupName = jsonObject.optString("groupName");
                homeworkNum = jsonObject.optInt("homeworkNum");
                classIds = jsonObject.optString("classIds");
                className = jsonObject.optString("className");
                assignCount = jsonObject.optInt("assignCount");
                classId = jsonObject.optString("classId");
            }
        }
    }
}
