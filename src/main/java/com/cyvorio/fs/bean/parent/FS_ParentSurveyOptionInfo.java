/*
 * One survey option as read from a JSON entry: option key, title, image address, vote count and
 * percentage.
 */
package com.cyvorio.fs.bean.parent;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class FS_ParentSurveyOptionInfo extends BaseObject implements Serializable {
    public String option; //选项
    public String title;
    public String imageUrl;
    public int num,percent;
    /**
     * Not read from JSON. The survey parser sets selected and showResult afterwards, and enabled
     * stays false here.
     */
    public boolean enabled, selected, showResult;

    public FS_ParentSurveyOptionInfo() {
    }

    public FS_ParentSurveyOptionInfo(JSONObject object) {
        if (object == null) {
            return;
        }


        this.option = object.optString("option");
        this.title = object.optString("title");
        this.imageUrl = object.optString("img");
        this.num = object.optInt("num");
        this.percent = object.optInt("percent");
    }
}
