/*
 * Reads a publish response, taking the share texts from data, the first notice and class id from
 * noticeList, and every id in noticeIds into a list.
 */
package com.cyvorio.fs.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FSOnlinePublishResultInfo extends BaseObject implements Serializable {
    public String noticeId;
    public List<String> noticeIds;
    public String classId;
    public String shareHeading;
    public String shareSubheading;
    public String shareUrl;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A missing or non-object data leaves all fields unset after the base parse.
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                return;
            }
            shareHeading = data.optString("shareHeading");
            shareSubheading = data.optString("shareSubheading");
            shareUrl = data.optString("shareUrl");
            if (data.has("noticeList")) {
                JSONArray jsonArray = data.optJSONArray("noticeList");
                // Only the first noticeList entry is used; with two entries, the second one's ids
                // are ignored.
                if (jsonArray != null && jsonArray.length() > 0) {
                    noticeId = jsonArray.optJSONObject(0).optString("noticeId");
                    classId = jsonArray.optJSONObject(0).optString("classId");
                }
            }
            if (data.has("noticeIds")) {
                JSONArray noticeIdsJson = data.optJSONArray("noticeIds");
                // noticeIds stays null unless the key holds an array; an empty array gives an
                // empty list.
                if (noticeIdsJson != null) {
                    noticeIds = new ArrayList<>();
                    for (int i = 0; i < noticeIdsJson.length(); i++) {
                        noticeIds.add(noticeIdsJson.optString(i));
                    }
                }

            }
        }
    }
}
