/*
 * Reads two version and download-URL pairs from the "data" object of a response after the
 * inherited parse. With no "data" object, all four fields keep their previous values; a missing
 * key gives an empty string.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class NationalCitySchoolVersionBean extends BaseObject {
    public String version;
    public String downloadUrl;


    public String listVersion;
    public String listFileUrl;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }

        listVersion = object.optString("listVersion");
        listFileUrl = object.optString("listFileUrl");
        version = object.optString("version");
        downloadUrl = object.optString("downloadUrl");
    }
}
