/*
 * Activity link message in which an IMWebItem of url, titles and images travels as JSON in the
 * "message" attribute of a text message with a fixed "0" body. The three-argument constructor
 * serializes outgoing items. Received items are parsed on first use by getWebItem or
 * getDisplayText and then cached in webItem.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IMWebMessage extends IMUIMessage {

    private IMWebItem webItem;

    public IMWebMessage(EMMessage emMessage) {
        super(emMessage);
    }

    public IMWebMessage(EMMessage emMessages, boolean group) {
        super(emMessages, group);
    }

    public IMWebMessage(IMWebItem webItem, String to, boolean group) {
        super(null);
        this.group = group;
        message = EMMessage.createTxtSendMessage("0", to);
        // getMessageType only returns the constant "message_type_web", so calling it here depends
        // on no instance state.
        message.setAttribute("message_type", getMessageType());
        message.setAttribute("message", webItem.toJson());
        if (group) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
    }

    private void loadWebItem() {
        webItem = new IMWebItem();
        String webJson = message.getStringAttribute("message", "");
        // If the attribute is absent, "" fails to parse; the error is printed and every field
        // stays null.
        webItem.parseJson(webJson);
    }

    public IMWebItem getWebItem() {
        if (webItem == null) {
            loadWebItem();
        }
        return webItem;
    }

    @Override
    public String getDisplayText() {
        if (webItem == null) {
            loadWebItem();
        }
        // A title key missing from otherwise valid JSON reads as "", giving "[活动.]". A title of
        // "Spring Fair" gives "[活动.Spring Fair]".
        return "[活动." + webItem.title + "]";
    }

    @Override
    public String getMessageType() {
        return "message_type_web";
    }

    public static class IMWebItem {
        public String url;
        public String thumbnail;
        public String title;
        public String subtitle;
        public String activityName;
        public String iconUrl;


        public String toJson() {
            JSONObject object = new JSONObject();
            try {
                // JSONObject.put drops null fields, which parseJson then reads back as "".
                object.put("url", url);
                object.put("title", title);
                object.put("thumbnail", thumbnail);
                object.put("subtitle", subtitle);
                object.put("activityName", activityName);
                object.put("iconUrl", iconUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        public void parseJson(String webJson) {
            try {
                JSONObject object = new JSONObject(webJson);
                url = object.optString("url");
                thumbnail = object.optString("thumbnail");
                title = object.optString("title");
                subtitle = object.optString("subtitle");
                activityName = object.optString("activityName");
                iconUrl = object.optString("iconUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
