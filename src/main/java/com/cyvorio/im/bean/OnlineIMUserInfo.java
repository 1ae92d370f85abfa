/*
 * Parses a response whose "data" array holds user records, keeping only the first record as an
 * IMProfile; profile stays null when the array is missing or empty.
 */
package com.cyvorio.im.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.im.database.IMProfile;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineIMUserInfo extends BaseObject implements Serializable {

    public IMProfile profile;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONArray array = jsonObject.optJSONArray("data");

        if (array != null && array.length() > 0) {
            // Elements after index 0 are ignored, and the record's headPhoto key fills photoUrl.
            JSONObject object = array.optJSONObject(0);

            profile = new IMProfile();
            profile.username = object.optString("username");
            profile.nickname = object.optString("nickname");
            profile.photoUrl = object.optString("headPhoto");
        }
    }
}
