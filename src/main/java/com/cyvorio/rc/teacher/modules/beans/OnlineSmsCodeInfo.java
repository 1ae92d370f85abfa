/*
 * Reads lastTime, currentTime and smsCodes as they are, and splits the comma-separated
 * "mobileCode" value into mobileCodes.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class OnlineSmsCodeInfo extends BaseObject {
    public String smsCodes;


    public ArrayList<String> mobileCodes = new ArrayList<>();
    public long currentTime;
    public int lastTime;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        lastTime = json.optInt("lastTime");
        currentTime = json.optLong("currentTime");
        smsCodes = json.optString("smsCodes");
        // For "a,,b" the list gets a and b, because empty pieces are skipped. A value without a
        // comma is added whole, and an empty or absent value adds nothing; entries from earlier
        // parses stay in the list.
        String code = json.optString("mobileCode");
        if (!TextUtils.isEmpty(code)) {
            if (code.contains(",")) {
                String[] array = code.split(",");
                if (array != null) {
                    for (String item : array) {
                        if (!TextUtils.isEmpty(item)) {
                            mobileCodes.add(item);
                        }
                    }
                }
            } else {
                mobileCodes.add(code);
            }
        }
    }
}
