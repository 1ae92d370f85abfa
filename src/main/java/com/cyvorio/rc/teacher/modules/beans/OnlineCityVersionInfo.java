/*
 * Holds a version check result: the app version and download URL plus the city-list version and
 * file. Each is read as a string from the data object, giving empty strings for missing keys, and
 * all four stay null when data is absent.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

/**
 * 版本信息
 */
public class OnlineCityVersionInfo extends BaseObject {
    public String version;
    public String downloadUrl;


    public String cityListVersion;
    public String cityListFile;

    @Override
    public void parse(JSONObject jsonResult) {
        super.parse(jsonResult);
        JSONObject jsonData = jsonResult.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        cityListVersion = jsonData.optString("cityListVersion");
        cityListFile = jsonData.optString("cityListFile");
        version = jsonData.optString("version");
        downloadUrl = jsonData.optString("downloadUrl");
    }
}
