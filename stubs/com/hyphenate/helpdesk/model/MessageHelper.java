// Stand-in for the Hyphenate help desk SDK's MessageHelper: reads the visitor track a message carries in its
// "msgtype" attribute, if any.
package com.hyphenate.helpdesk.model;

import com.hyphenate.chat.Message;

import org.json.JSONObject;

public class MessageHelper {
    public static VisitorTrack getVisitorTrack(Message message) {
        try {
            JSONObject track = message.getJSONObjectAttribute("msgtype").optJSONObject("track");
            return track == null ? null : new VisitorTrack(track);
        } catch (Exception e) {
            return null;
        }
    }
}
