/*
 * Parses a page of dynamics: each object in "data.list" becomes a DynamicItem, alongside the
 * paging flag hasMore and the unreadCount.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDynamicsList extends BaseObject {

    public List<DynamicItem> dynamicItems;
    public boolean hasMore = false;

    public int unreadCount = 0;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The list is recreated on every parse, so it is empty rather than null when "data" is
        // absent. hasMore and unreadCount then keep their previous values.
        dynamicItems = new ArrayList<DynamicItem>();
        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        if(jsonObject1 != null){
            JSONArray jsonArray = jsonObject1.optJSONArray("list");
            if(jsonArray != null){
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                    // Non-object entries are skipped, so the list can be shorter than the array.
                    if(jsonObject2 != null){
                        dynamicItems.add(new DynamicItem(jsonObject2));
                    }
                }
            }
            hasMore = jsonObject1.optBoolean("hasMore");
            unreadCount = jsonObject1.optInt("unreadCount");
        }
    }
}
