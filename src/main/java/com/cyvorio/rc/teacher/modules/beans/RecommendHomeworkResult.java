/*
 * Parses a paged response of recommended homework. After the base parse, it turns the data
 * object's recommendHomeworkList into RecommendHomeworkItem objects and copies the paging flags.
 * items, homeworkList and recommendItems all point to one shared list, so an addition through any
 * of them shows in all three.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendHomeworkResult extends BaseObject {
    public int isEnd;

    public ArrayList<RecommendHomeworkItem> items;
    /** 同 items，列表页和详情页按这些名称读取 */
    public ArrayList<RecommendHomeworkItem> homeworkList;
    public ArrayList<RecommendHomeworkItem> recommendItems;
    public int pageNum;
    public int isLastPage;
    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        // Without a data key, all three lists stay null and the paging fields keep their old
        // values.
        if(data.has("data")){
            items = new ArrayList<>();
            homeworkList = recommendItems = items;
            JSONObject rechmendObj = data.optJSONObject("data");
            // When data is present but not an object, the lists exist but are empty, and the
            // paging fields are not read.
            if(rechmendObj == null){
                return;
            }
            if (rechmendObj.has("recommendHomeworkList")) {
                JSONArray arrayList = rechmendObj.optJSONArray("recommendHomeworkList");
                if (arrayList != null && arrayList.length() > 0) {
                    for (int i = 0; i < arrayList.length(); i++) {
                        try {
                            // getJSONObject throws for an element that is not an object. That
                            // element is skipped with a stack trace, and the rest are still added.
                            JSONObject homeworkObj = arrayList.getJSONObject(i);
                            RecommendHomeworkItem item = new RecommendHomeworkItem(homeworkObj);
                            items.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            pageNum = rechmendObj.optInt("pageNum");
            isLastPage = rechmendObj.optInt("isLastPage");
            isEnd = rechmendObj.optInt("isEnd");
        }
    }
}
