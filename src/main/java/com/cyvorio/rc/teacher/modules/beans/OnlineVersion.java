/*
 * Reads a version-check response into flat fields and can write the same fields back out as a flat
 * JSON string through toString.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineVersion extends BaseObject implements Serializable {
    public String statusCode;
    public int type;
    public String version;
    public String name;
    public String pubDate;
    public String newFeature;
    public String description;
    public String downloadUrl;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // The status code is read before the "data" check, so it is set even when the response
        // carries no data.
        statusCode = json.optString("code");
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject == null) {
            return;
        }

        type = jsonObject.optInt("type");
        version = jsonObject.optString("version");
        name = jsonObject.optString("name");
        pubDate = jsonObject.optString("pubDate");
        newFeature = jsonObject.optString("newFeature");
        description = jsonObject.optString("description");
        downloadUrl = jsonObject.optString("downloadUrl");
    }

    /**
     * Writes a flat object using the keys parse reads, with "code" at the top level instead of a
     * nested "data" object; with org.json, a null string field removes its key, so that field does
     * not appear in the output.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", statusCode);
            jsonObject.put("type", type);
            jsonObject.put("version", version);
            jsonObject.put("name", name);
            jsonObject.put("pubDate", pubDate);
            jsonObject.put("newFeature", newFeature);
            jsonObject.put("description", description);
            jsonObject.put("downloadUrl", downloadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
