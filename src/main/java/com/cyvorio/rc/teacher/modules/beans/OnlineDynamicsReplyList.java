/*
 * Parses one page of replies to a post into ReplyItem objects, plus a flag saying whether more
 * pages exist.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态的评论列表，loadMoreState 表示是否还有更多
 */
public class OnlineDynamicsReplyList extends BaseObject {
    public List<ReplyItem> replyList = new ArrayList<>();
    public boolean loadMoreState;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        // A missing "hasMore" reads as false. Replies are appended, so parsing a second page into
        // the same object extends the list.
        loadMoreState = data.optBoolean("hasMore");
        JSONArray list = data.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            replyList.add(new ReplyItem(list.optJSONObject(i)));
        }
    }
}
