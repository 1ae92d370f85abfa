/*
 * Parses a remind reply. The "data" object gives a school service flag, a remind time and an end
 * time, and its "list" array gives the reminded people as OneKeyRemindBean items. Without "data",
 * only the base class parsing takes effect.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineOneKeyRemindInfo extends BaseObject {

    public boolean isSchoolService;//是否是学校服务号
    public long remindTime;
    public long endTime;
    public List<OneKeyRemindBean> reminders = new ArrayList<>(0);

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject object = jsonObject.optJSONObject("data");

        if (object == null) {
            return;
        }

        isSchoolService = (object.optInt("isSchoolService") == 1);
        // Seconds are scaled to milliseconds, e.g. 30 becomes 30000; missing keys give 0.
        remindTime = object.optLong("remindTime") * 1000;
        endTime = object.optLong("endTime") * 1000;

        JSONArray jsonArray = object.optJSONArray("list");
        if (jsonArray != null) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject dayObject = jsonArray.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (dayObject != null) {
                    OneKeyRemindBean bean = new OneKeyRemindBean(dayObject);
                    reminders.add(bean);
                }
            }
        }
    }
}
