/*
 * Represents one chat message in a live room, built either field by field through the empty
 * constructor or from a JSON object. It maps its type string to a list view type for the
 * multi-type adapter. Messages made from JSON are marked as sent successfully, while locally built
 * ones start in the CREATE status. Two messages count as equal when their timestamp and sender,
 * joined into one string, match.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.bean;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 直播消息
 *
 */
public class LiveMessage implements MultiItemEntity, Serializable {

    public String messageId;

    public String userId;

    public String type;

    public String nickName;

    public String from;

    public String to;
    public String pptIndex;

    public String role;
    public String source;

    public String timeStamp;
    public String text;

    public String voiceUrl;

    public String voiceLength;

    public String srcMessageId;
    public String srcQuestion;
    public String srcQuestionFrom;
    public String teamId;

    public String tag;
    public boolean flag;

    /**
     * Starts at CREATE for messages built with the empty constructor; the JSON constructor
     * overwrites it with SUCCESS.
     */
    public EMMessage.Status status = EMMessage.Status.CREATE;

    public String rewardValue;

    /**
     * 语音消息是否正在播放, 只在本地使用
     */
    public boolean playing;

    public LiveMessage() {

    }

    public LiveMessage(JSONObject jsonObject) {
        messageId = jsonObject.optString("messageId");
        userId = jsonObject.optString("userId");
        type = jsonObject.optString("type");
        nickName = jsonObject.optString("nickName");
        from = jsonObject.optString("from");
        to = jsonObject.optString("to");
        pptIndex = jsonObject.optString("pptIndex");
        role = jsonObject.optString("role");
        timeStamp = jsonObject.optString("timeStamp");
        text = jsonObject.optString("text");
        voiceUrl = jsonObject.optString("voiceUrl");
        voiceLength = jsonObject.optString("voiceLength");
        srcMessageId = jsonObject.optString("srcMessageId");
        srcQuestion = jsonObject.optString("srcQuestion");
        srcQuestionFrom = jsonObject.optString("srcQuestionFrom");
        tag = jsonObject.optString("tag");
        status = EMMessage.Status.SUCCESS;
        source = jsonObject.optString("source");
        // This JSON key uses an underscore, unlike the camel-case keys read above.
        rewardValue = jsonObject.optString("reward_value");
    }

    @Override
    public boolean equals(Object obj) {
        LiveMessage liveMessage = (LiveMessage) obj;
        // Identity rests only on timeStamp followed by from; messageId, text and the other fields
        // are not compared.
        if ((liveMessage.timeStamp + liveMessage.from).equals(timeStamp + from)) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemType() {
        // Maps the type strings to view types 0 to 5. Any type not listed falls back to 0, the
        // same as "txt", so the adapter shows it as a plain text item.
        switch (type) {
            case "txt":
                return 0;
            case "voice":
                return 1;
            case "question_txt":
                return 2;
            case "reply_txt":
                return 3;
            case "reply_voice":
                return 4;
            case "reward_coin":
                return 5;
            default:
                return 0;
        }
    }
}
