/*
 * Class and teacher display fields, filled either by the JSON constructor or field by field by the
 * detail parsers, which use their own key names.
 */
package com.cyvorio.fs.bean.parent;

import java.io.Serializable;

import org.json.JSONObject;

public class FS_ParentClassBaseInfo implements Serializable {
    public String headUrl;
    public String className;
    public String masterName;
    public String signUrl;

    public FS_ParentClassBaseInfo() {
    }

    public FS_ParentClassBaseInfo(JSONObject jsonObject) {
        // A null object leaves all four fields null.
        if (jsonObject == null)
            return;
        signUrl = jsonObject.optString("classSignUrl");
        className = jsonObject.optString("className");
        masterName = jsonObject.optString("masterName");
        headUrl = jsonObject.optString("headUrl");
    }
}
