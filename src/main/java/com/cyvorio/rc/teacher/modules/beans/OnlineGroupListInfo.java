/*
 * Reads a class's student groups and its group limits from data. Each element of data.list becomes
 * a StudentGroupItem appended to groupList.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineGroupListInfo extends BaseObject {
    public ArrayList<StudentGroupItem> groupList = new ArrayList<>();
    public int maxGroupCount;

    /**
     * groups is not filled by parse; the parsed groups go into groupList.
     */
    public ArrayList<StudentGroupItem> groups = new ArrayList<StudentGroupItem>();
    /**
     * The default of 10 holds only when data is absent. When data exists without maxCount, optInt
     * sets this field to 0.
     */
    public int maxCount = 10;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject resultObject = jsonObject.optJSONObject("data");
        if (resultObject != null) {
            this.maxCount = resultObject.optInt("maxCount");
            maxGroupCount = resultObject.optInt("maxGroupCount");
            JSONArray jsonArray = resultObject.optJSONArray("list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject gives null for a non-object entry, and that null is passed to
                    // the StudentGroupItem constructor unchanged.
                    JSONObject eggObject = jsonArray.optJSONObject(i);
                    StudentGroupItem item = new StudentGroupItem(eggObject);
                    groupList.add(item);
                }
            }
        }
    }
}
