/*
 * Parses one page of the live room question list. The "list" array under "data" becomes
 * QuestionItem entries, and "hasMore" tells the caller whether another page exists.
 * LiveRoomQuestionDialog reads hasMore to decide whether scrolling to the bottom fetches the next
 * page.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播页-提问列表信息
 */
public class OnlineLiveRoomQuestionListInfo extends BaseObject {
    public List<QuestionItem> questionList;
    public boolean hasMore;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        json = json.optJSONObject("data");
        if (json == null) {
            return;
        }

        JSONArray questionArray = json.optJSONArray("list");
        // A missing array leaves questionList null, which appendQuestions in the dialog treats as
        // nothing to add.
        if (questionArray != null) {
            questionList = new ArrayList<>();
            for (int i = 0; i < questionArray.length(); i++) {
                JSONObject object = questionArray.optJSONObject(i);
                QuestionItem item = new QuestionItem(object);
                questionList.add(item);
            }
        }

        // Only 1 means more pages. Without a "data" object this stays false.
        hasMore = json.optInt("hasMore") == 1;
    }

    /**
     * One question row. isGood and isReply arrive as integers, and only 1 means true. A null JSON
     * object leaves every field null or false.
     */
    public static class QuestionItem {
        public String question;
        public String srcMessageId;
        public String srcName;
        public boolean good;
        public boolean replied;

        public QuestionItem(JSONObject json) {
            if (json == null) {
                return;
            }
            question = json.optString("question");
            srcMessageId = json.optString("srcMessageId");
            srcName = json.optString("srcName");
            good = json.optInt("isGood") == 1;
            replied = json.optInt("isReply") == 1;
        }
    }
}
