/*
 * Copies the activity dialog flags from the response's data object: the midterm popup flag,
 * subject, status and subject type. All of them keep their 0 or null defaults when data is
 * missing.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineEnhanceActivityDialogInfo extends BaseObject implements Serializable {
    public int status;
    public String subjectType;


    public int showMidtermPop;
    public String subject;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataJson = jsonObject.optJSONObject("data");
        if (dataJson != null) {
            // isShowMidtermPop is read with optInt, so a missing or non-numeric value yields 0.
            showMidtermPop = dataJson.optInt("isShowMidtermPop");
            subject = dataJson.optString("subject");
            status = dataJson.optInt("status");
            subjectType = dataJson.optString("subjectType");
        }
    }
}
