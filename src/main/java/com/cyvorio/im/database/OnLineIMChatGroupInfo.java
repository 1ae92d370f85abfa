/*
 * Parses the response for a single chat group: it takes the first entry of data.list, copies its
 * id, name and silent flag, then appends teacherList members (type 1) followed by memberList
 * members (type 0) to members. Later entries of the list are ignored. members is never cleared, so
 * parsing twice into the same object appends every member again.
 */
package com.cyvorio.im.database;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.im.bean.MemberInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineIMChatGroupInfo extends BaseObject implements Serializable {
    public ArrayList<MemberInfo> members = new ArrayList<>();//会话群组成员列表
    public String groupId;
    public String groupName;
    public boolean silent;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray groupListArray = dataObject.optJSONArray("list");
            if (groupListArray != null && groupListArray.length() > 0) {
                JSONObject groupObject = groupListArray.optJSONObject(0);
                groupId = groupObject.optString("groupId");
                groupName = groupObject.optString("groupName");
                // silent is true only when isSilent is exactly 1; a missing key reads as 0 and
                // gives false.
                silent = groupObject.optInt("isSilent") == 1;
                JSONArray teacherArray = groupObject.optJSONArray("teacherList");
                if (teacherArray != null && teacherArray.length() > 0) {
                    for (int i = 0; i < teacherArray.length(); i++) {
                        JSONObject teacherObject = teacherArray.optJSONObject(i);
                        // Teachers go in first, so index order in members is all teachers, then
                        // all students.
                        MemberInfo teacher = new MemberInfo(1, teacherObject);
                        members.add(teacher);
                    }
                }

                JSONArray stuArray = groupObject.optJSONArray("memberList");
                if (stuArray != null && stuArray.length() > 0) {
                    for (int i = 0; i < stuArray.length(); i++) {
                        JSONObject stuObject = stuArray.optJSONObject(i);
                        MemberInfo stu = new MemberInfo(0, stuObject);
                        members.add(stu);
                    }
                }

                groupObject.optJSONObject("shareInfo");
            }
        }
    }
}
