/*
 * Reads the homework-assignment switch and the share text from the reply's data object. With no
 * data object both keep their defaults, false and null.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OcrHomeworkConfigInfo extends BaseObject implements Serializable {

    public boolean showAssignHomework;
    public String shareText;


    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);
        JSONObject optJSONObject = jSONObject.optJSONObject("data");
        if (optJSONObject == null) {
            return;
        }
        // Only the integer 1 enables it.
        this.showAssignHomework = optJSONObject.optInt("showAssignHomework") == 1;
        this.shareText = optJSONObject.optString("shareText");
    }

}
