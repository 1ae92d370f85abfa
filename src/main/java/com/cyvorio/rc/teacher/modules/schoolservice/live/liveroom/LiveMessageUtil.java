/*
 * Converts between the app's LiveMessage objects and Hyphenate chat-room EMMessages, turns an
 * EMMessage into JSON, and finds voice messages by URL. toEMMessage writes each field as a string
 * attribute, always for the core routing fields and only when non-empty for the optional ones.
 * fromEMMessage reads the same attribute names back, with "" as the default. ChatWindowFragment
 * uses the two voice lookups to match player events to list rows. All methods are static and share
 * no state.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean.LiveInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveMessageUtil {

    /**
     * Builds an outgoing text message from the live info's ids and the given text, with source
     * fixed to "live". Fields not set here, such as type and the voice fields, keep LiveMessage's
     * own defaults.
     */
    public static LiveMessage createLiveMessage(String text, LiveInfo liveInfo) {
        LiveMessage chatMessage = new LiveMessage();
        chatMessage.nickName = liveInfo.chatRoomId;
        chatMessage.source = "live";
        chatMessage.role = liveInfo.teacherId;
        chatMessage.text = text;
        chatMessage.to = liveInfo.chatRoomId;
        chatMessage.from = liveInfo.courseId;
        chatMessage.userId = liveInfo.roomId;
        return chatMessage;
    }

    public static EMMessage toEMMessage(LiveMessage liveMessage) {
        // A text message sent to a chat room, addressed to liveMessage.to.
        EMMessage chatMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        chatMessage.setChatType(EMMessage.ChatType.ChatRoom);
        EMTextMessageBody body = new EMTextMessageBody(liveMessage.text);
        chatMessage.addBody(body);
        chatMessage.setTo("" + liveMessage.to);
        // The core fields are concatenated with "", so a null field is sent as the text "null" and
        // not left out.
        chatMessage.setAttribute("type", "" + liveMessage.type);
        chatMessage.setAttribute("userId", "" + liveMessage.userId);
        chatMessage.setAttribute("source", "" + liveMessage.source);
        chatMessage.setAttribute("from", "" + liveMessage.from);
        chatMessage.setAttribute("to", "" + liveMessage.to);
        chatMessage.setAttribute("nickName", "" + liveMessage.nickName);
        chatMessage.setAttribute("role", "" + liveMessage.role);
        // Optional fields are added only when TextUtils.isEmpty is false, which skips both null
        // and empty values.
        if (!TextUtils.isEmpty(liveMessage.pptIndex)) {
            chatMessage.setAttribute("pptIndex", "" + liveMessage.pptIndex);
        }
        if (!TextUtils.isEmpty(liveMessage.srcMessageId)) {
            chatMessage.setAttribute("srcMessageId", "" + liveMessage.srcMessageId);
        }
        if (!TextUtils.isEmpty(liveMessage.srcQuestion)) {
            chatMessage.setAttribute("srcQuestion", "" + liveMessage.srcQuestion);
        }
        if (!TextUtils.isEmpty(liveMessage.srcQuestionFrom)) {
            chatMessage.setAttribute("srcQuestionFrom", "" + liveMessage.srcQuestionFrom);
        }

        if (!TextUtils.isEmpty(liveMessage.voiceUrl)) {
            chatMessage.setAttribute("voiceUrl", "" + liveMessage.voiceUrl);
        }

        if (!TextUtils.isEmpty(liveMessage.voiceLength)) {
            chatMessage.setAttribute("voiceLength", "" + liveMessage.voiceLength);
        }
        if (!TextUtils.isEmpty(liveMessage.tag)) {
            chatMessage.setAttribute("tag", "" + liveMessage.tag);
        }

        if (!TextUtils.isEmpty(liveMessage.rewardValue)) {
            // Stored under the key "reward_value", which fromEMMessage and toJson read back.
            chatMessage.setAttribute("reward_value", "" + liveMessage.rewardValue);
        }
        return chatMessage;
    }


    /**
     * A null list gives an empty list. Only messages addressed to chatRoomId are kept, in their
     * original order, and messages with no recipient are skipped.
     */
    public static List<LiveMessage> fromEMMessages(List<EMMessage> emMessages, String chatRoomId) {
        List<LiveMessage> chatMessages = new ArrayList<>();
        if (emMessages == null) {
            return chatMessages;
        }
        for (int i = 0; i < emMessages.size(); i++) {
            EMMessage emMessage = emMessages.get(i);
            if (emMessage.getTo() != null && emMessage.getTo().equals(chatRoomId)) {
                LiveMessage liveMessage = fromEMMessage(emMessage);
                chatMessages.add(liveMessage);
            }
        }
        return chatMessages;
    }

    /**
     * Missing attributes become "", and messageId, the timestamp as a string and the send status
     * come from the EMMessage itself. The body is read as an EMTextMessageBody.
     */
    private static LiveMessage fromEMMessage(EMMessage chatMessage) {
        LiveMessage liveMessage = new LiveMessage();
        liveMessage.messageId = chatMessage.getMsgId();
        liveMessage.timeStamp = "" + chatMessage.getMsgTime();
        liveMessage.userId = chatMessage.getStringAttribute("userId", "");
        liveMessage.source = chatMessage.getStringAttribute("source", "");
        liveMessage.text = ((EMTextMessageBody) chatMessage.getBody()).getMessage();
        liveMessage.nickName = chatMessage.getStringAttribute("nickName", "");
        liveMessage.role = chatMessage.getStringAttribute("role", "");
        liveMessage.from = chatMessage.getStringAttribute("from", "");
        liveMessage.to = chatMessage.getStringAttribute("to", "");
        liveMessage.type = chatMessage.getStringAttribute("type", "");
        liveMessage.pptIndex = chatMessage.getStringAttribute("pptIndex", "");
        liveMessage.srcMessageId = chatMessage.getStringAttribute("srcMessageId", "");
        liveMessage.srcQuestion = chatMessage.getStringAttribute("srcQuestion", "");
        liveMessage.srcQuestionFrom = chatMessage.getStringAttribute("srcQuestionFrom", "");
        liveMessage.voiceUrl = chatMessage.getStringAttribute("voiceUrl", "");
        liveMessage.voiceLength = chatMessage.getStringAttribute("voiceLength", "");
        liveMessage.tag = chatMessage.getStringAttribute("tag", "");
        liveMessage.status = chatMessage.status();
        liveMessage.rewardValue = chatMessage.getStringAttribute("reward_value", "");
        return liveMessage;
    }

    /**
     * Builds a JSON string with messageId, the numeric timestamp and the body text always present,
     * and every other attribute only when non-empty. Any exception while building is logged and
     * gives null.
     */
    public static String toJson(EMMessage chatMessage) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("messageId", chatMessage.getMsgId());
            jsonObject.put("timeStamp", chatMessage.getMsgTime());
            // Concatenating with "" turns a null body text into "null".
            jsonObject.put("text", ((EMTextMessageBody) chatMessage.getBody()).getMessage() + "");

            String userId = chatMessage.getStringAttribute("userId", "");
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("userId", userId);
            }
            String type = chatMessage.getStringAttribute("type", "");
            if (!TextUtils.isEmpty(type)) {
                jsonObject.put("type", type);
            }
            String nickName = chatMessage.getStringAttribute("nickName", "");
            if (!TextUtils.isEmpty(nickName)) {
                jsonObject.put("nickName", nickName);
            }
            String from = chatMessage.getStringAttribute("from", "");
            if (!TextUtils.isEmpty(from)) {
                jsonObject.put("from", from);
            }
            String to = chatMessage.getStringAttribute("to", "");
            if (!TextUtils.isEmpty(to)) {
                jsonObject.put("to", to);
            }
            String pptIndex = chatMessage.getStringAttribute("pptIndex", "");
            if (!TextUtils.isEmpty(pptIndex)) {
                jsonObject.put("pptIndex", pptIndex);
            }
            String role = chatMessage.getStringAttribute("role", "");
            if (!TextUtils.isEmpty(role)) {
                jsonObject.put("role", role);
            }
            // A non-empty "text" attribute overwrites the body text put above, since
            // JSONObject.put replaces an existing key.
            String text = chatMessage.getStringAttribute("text", "");
            if (!TextUtils.isEmpty(text)) {
                jsonObject.put("text", text);
            }
            String voiceUrl = chatMessage.getStringAttribute("voiceUrl", "");
            if (!TextUtils.isEmpty(voiceUrl)) {
                jsonObject.put("voiceUrl", voiceUrl);
            }
            String voiceLength = chatMessage.getStringAttribute("voiceLength", "");
            if (!TextUtils.isEmpty(voiceLength)) {
                jsonObject.put("voiceLength", voiceLength);
            }
            String srcMessageId = chatMessage.getStringAttribute("srcMessageId", "");
            if (!TextUtils.isEmpty(srcMessageId)) {
                jsonObject.put("srcMessageId", srcMessageId);
            }
            String srcQuestion = chatMessage.getStringAttribute("srcQuestion", "");
            if (!TextUtils.isEmpty(srcQuestion)) {
                jsonObject.put("srcQuestion", srcQuestion);
            }
            String srcQuestionFrom = chatMessage.getStringAttribute("srcQuestionFrom", "");
            if (!TextUtils.isEmpty(srcQuestionFrom)) {
                jsonObject.put("srcQuestionFrom", srcQuestionFrom);
            }
            String socketTag = chatMessage.getStringAttribute("tag", "");
            if (!TextUtils.isEmpty(socketTag)) {
                jsonObject.put("tag", socketTag);
            }
            String rewardValue = chatMessage.getStringAttribute("reward_value", "");
            if (!TextUtils.isEmpty(rewardValue)) {
                jsonObject.put("reward_value", rewardValue);
            }
            // source is always "live" here; any "source" attribute on the message is not read.
            jsonObject.put("source", "live");
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first message whose voiceUrl equals the given URL. A null list or empty URL
     * gives null, and messages with a null voiceUrl never match.
     */
    public static LiveMessage findByVoiceUrl(List<LiveMessage> liveMessages, String voiceUrl) {
        if (liveMessages == null || TextUtils.isEmpty(voiceUrl)) {
            return null;
        }
        for (int i = 0; i < liveMessages.size(); i++) {
            if (voiceUrl.equals(liveMessages.get(i).voiceUrl)) {
                return liveMessages.get(i);
            }
        }
        return null;
    }

    /**
     * Same match as findByVoiceUrl but returns the position, or -1 when there is no match, the
     * list is null or the URL is empty.
     */
    public static int indexOfVoiceUrl(List<LiveMessage> liveMessages, String voiceUrl) {
        if (liveMessages == null || TextUtils.isEmpty(voiceUrl)) {
            return -1;
        }
        for (int i = 0; i < liveMessages.size(); i++) {
            if (voiceUrl.equals(liveMessages.get(i).voiceUrl)) {
                return i;
            }
        }
        return -1;
    }

}
