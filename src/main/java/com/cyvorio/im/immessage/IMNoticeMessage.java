/*
 * Wraps a chat message whose text body is a fixed "0" and whose content is a notice record stored
 * as JSON in the "message" attribute. The three-argument constructor serializes an IMNoticeItem
 * into that attribute for sending. For received messages, the JSON is parsed on first access
 * through getNoticeItem, getNoticeId or getMessageType2, and the result is cached. getDisplayText
 * labels the text according to the item's numeric messageType.
 */
package com.cyvorio.im.immessage;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMNoticeMessage extends IMUIMessage {
    /**
     * Cached after the first parse, so later edits to the "message" attribute are not seen by this
     * wrapper.
     */
    private IMNoticeItem noticeItem;

    public IMNoticeMessage(EMMessage emMessage, boolean group) {
        super(emMessage, group);
    }

    public IMNoticeMessage(EMMessage emMessage) {
        super(emMessage);
    }

    public IMNoticeMessage(IMNoticeItem noticeItem, String to, boolean group) {
        super(null);
        this.group = group;
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", "message_type_familySchool");
        // Only the JSON is kept, so a later getNoticeItem call parses the item back from this
        // attribute.
        message.setAttribute("message", noticeItem.toJson());
        message.setChatType(group ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
    }

    public String getNoticeId() {
        if (noticeItem == null) {
            loadNoticeItem();
        }
        return noticeItem.noticeId;
    }

    public String getMessageType2() {
        if (noticeItem == null) {
            loadNoticeItem();
        }
        return noticeItem.messageType + "";
    }

    /**
     * A missing attribute yields "", which org.json rejects; the error is printed and the item
     * keeps null strings and messageType 0.
     */
    private void loadNoticeItem() {
        noticeItem = new IMNoticeItem();
        String noticeJson = message.getStringAttribute("message", "");
        noticeItem.parseJson(noticeJson);
    }

    public IMNoticeItem getNoticeItem() {
        if (noticeItem == null) {
            loadNoticeItem();
        }
        return noticeItem;
    }

    @Override
    public String getDisplayText() {
        IMNoticeItem noticeItem = getNoticeItem();
        // Types 6, 8 and 7 get the notice, oral practice and survey prefixes, and any other type
        // shows the bare text. For example, type 8 with text "Read p.5" gives "口头练习，Read p.5".
        if (noticeItem.messageType == 6) {
            return "通知，" + noticeItem.text;
        } else if (noticeItem.messageType == 8) {
            return "口头练习，" + noticeItem.text;
        } else if (noticeItem.messageType == 7) {
            return "调查，" + noticeItem.text;
        }

        return noticeItem.text;
    }

    @Override
    public String getMessageType() {
        return "message_type_familySchool";
    }

    public static class IMNoticeItem {

        public String noticeId;
        public String text;
        public String audio;
        public String video;
        public List<String> pics;

        public int messageType;

        public String toJson() {
            JSONObject object = new JSONObject();
            try {
                // JSONObject.put drops null values, and parseJson reads absent keys as "", so a
                // null text comes back as "".
                object.put("noticeId", noticeId);
                object.put("text", text);
                object.put("audio", audio);
                object.put("video", video);
                if (pics != null) {
                    JSONArray arrays = new JSONArray();
                    for (int i = 0; i < pics.size(); i++) {
                        arrays.put(pics.get(i));
                    }
                    // The list is stored as a string that holds a JSON array, and parseJson
                    // decodes it with a second parse.
                    object.put("pic", arrays.toString());
                }
                object.put("messageType", messageType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        public void parseJson(String noticeJson) {
            try {
                JSONObject object = new JSONObject(noticeJson);
                noticeId = object.optString("noticeId");
                text = object.optString("text");
                audio = object.optString("audio");
                video = object.optString("video");
                String picString = object.optString("pic");
                // An empty or absent "pic" leaves pics unchanged, which is null on a new item
                // rather than an empty list.
                if (!TextUtils.isEmpty(picString)) {
                    pics = new ArrayList<>();
                    JSONArray array = new JSONArray(picString);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            pics.add(array.optString(i));
                        }
                    }
                }

                messageType = object.optInt("messageType");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
