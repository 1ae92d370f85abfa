// Stand-in for the Hyphenate help desk SDK's VisitorTrack: the item a visitor looked at, sent in a message.
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class VisitorTrack {
    private final JSONObject track;

    VisitorTrack(JSONObject track) {
        this.track = track;
    }

    public String getDesc() {
        return track.optString("desc");
    }

    public String getPrice() {
        return track.optString("price");
    }

    public String getImageUrl() {
        return track.optString("img_url");
    }
}
