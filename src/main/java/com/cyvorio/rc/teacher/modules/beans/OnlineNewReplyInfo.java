/*
 * Reads one page of replies into hasMore and a list of ReplyItem objects, one per entry, in order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineNewReplyInfo extends BaseObject {
    public boolean hasMore;
    public List<ReplyItem> replies;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // When json or data is absent, the method returns with replies null and hasMore unchanged.
        if (null == json) {
            return;
        }

        JSONObject data = json.optJSONObject("data");
        if (null == data) {
            return;
        }

        hasMore = data.optBoolean("hasMore");
        JSONArray list = data.optJSONArray("list");
        if (null != list) {
            // replies stays null when there is no list, but becomes an empty list for an empty
            // array.
            replies = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                replies.add(new ReplyItem(list.optJSONObject(i)));
            }
        }
    }
}
