/*
 * Parses the match application response into shareUrl, topicNum, the ids of the joined classes,
 * and a map of share URLs keyed by the keys of the shareUrlList object.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineNewMatchApplyInfo extends BaseObject {

    public String shareUrl;

    public int topicNum;

    public ArrayList<String> joinClassList = new ArrayList<String>();

    /**
     * Null unless shareUrlList is an object. Otherwise it has one entry per key, and a value that
     * is not a string is stored as its text form.
     */
    public HashMap<String, String> shareUrlMap;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            shareUrl = data.optString("shareUrl");
            topicNum = data.optInt("topicNum");
            JSONArray classJArray = data.optJSONArray("joinClassList");
            if (classJArray != null) {
                for (int i = 0; i < classJArray.length(); i++) {
                    String classId = classJArray.optString(i);
                    // joinClassList is only appended to, so parsing again adds the ids a second
                    // time.
                    joinClassList.add(classId);
                }
            }

            JSONObject jShareUrl = data.optJSONObject("shareUrlList");
            if (jShareUrl != null) {
                shareUrlMap = new HashMap<String, String>();
                Iterator<String> it = jShareUrl.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String url = jShareUrl.optString(key);
                    shareUrlMap.put(key,url);
                }
            }

        }
    }
}
