/*
 * Reads a reading-homework summary: the total and right counts from "data", plus one
 * ReadingHomeworkOverviewData for each "questionList" element, appended in order to overviewItems.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineStudentReadingHomeworkOverviewInfo extends BaseObject implements Serializable {


    public ArrayList<ReadingHomeworkOverviewData> overviewItems = new ArrayList<>();
    public int totalCount;
    public int rightCount;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // jsonObject must be non-null, because it is used right after super.parse. When "data" is
        // absent the counts keep their previous values and no items are added; items from earlier
        // parses stay in overviewItems.
        JSONObject jsonObj = jsonObject.optJSONObject("data");
        if (jsonObj != null) {
            totalCount = jsonObj.optInt("totalCount");
            rightCount = jsonObj.optInt("rightCount");
            JSONArray jsonArray = jsonObj.optJSONArray("questionList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    overviewItems.add(new ReadingHomeworkOverviewData(item));
                }
            }
        }
    }
}
