/*
 * Parses one page of listening history. parse reads "data", takes "nowTime", turns "hasMore" into
 * a boolean, and appends one ListenHistory per entry of "list". Unlike BukeHomeInfo.parse, this
 * parse reads from jsonObject without a null check, so a non-null object is required.
 */
package com.cyvorio.bukelistening.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听课历史列表
 */
public class BukeListenHistoryListInfo extends BaseObject implements Serializable {
    public String nowTime;
    public boolean hasMore;
    public List<ListenHistory> historyList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            nowTime = data.optString("nowTime");
            // 是否有更多 1有0没有
            int moreResult = TextUtils.equals(data.optString("hasMore"), "1") ? 1 : 0;
            hasMore = moreResult == 1;
            // A missing or empty "list" leaves historyList empty, while nowTime and hasMore are
            // still set.
            JSONArray historyArray = data.optJSONArray("list");
            if (historyArray != null && historyArray.length() > 0) {
                for (int i = 0; i < historyArray.length(); i++) {
                    ListenHistory history = new ListenHistory(historyArray.optJSONObject(i));
                    historyList.add(history);
                }
            }
        }
    }

    /**
     * A non-static inner class, built with an enclosing BukeListenHistoryListInfo instance inside
     * parse.
     */
    public class ListenHistory extends BaseObject implements Serializable {
        // 历史记录ID
        public String historyId;
        // 章节ID
        public String sectionId;
        // 添加时间
        public String addTime;
        // 封面
        public String coverUrl;
        // 章节名称
        public String sectionName;
        // 章节序号
        public String sectionNumber;
        // 总时长
        public String totalTime;
        // 收听时长
        public String listenTime;
        // 是否已完成
        public boolean isFinish;
        // 课程名称
        public String courseName;

        public ListenHistory(JSONObject object) {
            if (object != null) {
                historyId = object.optString("historyId");
                sectionId = object.optString("sectionId");
                addTime = object.optString("addTime");
                coverUrl = object.optString("coverUrl");
                sectionName = object.optString("sectionName");
                sectionNumber = object.optString("sectionNumber");
                totalTime = object.optString("totalTime");
                listenTime = object.optString("listenTime");
                // isFinish follows the same rule as hasMore: true only when the value reads as the
                // string "1".
                isFinish = TextUtils.equals("1", object.optString("isFinish")) ? true : false;
                courseName = object.optString("courseName");
            }
        }
    }
}
