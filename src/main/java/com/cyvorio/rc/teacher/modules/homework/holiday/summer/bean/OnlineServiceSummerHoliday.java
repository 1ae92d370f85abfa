/*
 * Parses a response whose "data" array becomes one SummerHolidayBean per element, appended to
 * holidayBeans after the base parse.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:加载暑假作业的课内、课外两类作业
 */
public class OnlineServiceSummerHoliday extends BaseObject {

    public List<SummerHolidayBean> holidayBeans = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        // A missing or non-array "data" leaves the list empty.
        if (array == null) {
            return;
        }
        for (int index = 0; index < array.length(); index++) {
            // The list is never cleared, so parsing twice appends again; a non-object element
            // reaches the constructor as null.
            holidayBeans.add(new SummerHolidayBean(array.optJSONObject(index)));
        }
    }
}
