/*
 * Parses user profiles from either of two response shapes into profiles keyed by username. When
 * "data" is an array, each element's username, nickname and headPhoto fill a profile; otherwise
 * data is read as an object whose userInfoList holds records with easemobUsername, userId, name
 * and headPhoto. A repeated username keeps the last record.
 */
package com.cyvorio.im.database;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineIMProfileInfo extends BaseObject implements Serializable {
    public Map<String, IMProfile> profiles = new HashMap<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONArray array = jsonObject.optJSONArray("data");

        // optJSONArray returns null when data is an object rather than an array, which selects the
        // second shape below.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObject = array.optJSONObject(i);
                String username = dataObject.optString("username");
                String userId = dataObject.optString("nickname");
                String nickName = dataObject.optString("nickname");
                String headUrl = dataObject.optString("headPhoto");

                IMProfile imProfile = new IMProfile();
                imProfile.photoUrl = headUrl;
                imProfile.userId = userId;
                imProfile.username = username;
                imProfile.nickname = nickName;

                this.profiles.put(username, imProfile);
            }
        } else {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            JSONArray userInfoArray = dataObject == null ? null : dataObject.optJSONArray("userInfoList");
            // A missing data object or missing userInfoList leaves profiles empty.
            if (userInfoArray==null){
                return;
            }
            for (int i = 0; i < userInfoArray.length(); i++) {
                JSONObject singleObject = userInfoArray.optJSONObject(i);
                // Here the username comes from easemobUsername and the nickname from name, unlike
                // the array shape.
                String username = singleObject.optString("easemobUsername");
                String userId = singleObject.optString("userId");
                String nickName = singleObject.optString("name");
                String headUrl = singleObject.optString("headPhoto");

                IMProfile imProfile = new IMProfile();
                imProfile.photoUrl = headUrl;
                imProfile.userId = userId;
                imProfile.username = username;
                imProfile.nickname = nickName;

                this.profiles.put(username, imProfile);
            }
        }

    }
}
