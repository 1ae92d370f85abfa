// Stand-in for the GrowingIO analytics client: an analytics service, not rebuilt here; it sends nothing.
package com.growingio.android.sdk.collection;

import org.json.JSONObject;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
    }

    public void clearUserId() {
    }

    public void setGeoLocation(double latitude, double longitude) {
    }

    public void track(String eventId) {
    }

    public void track(String eventId, JSONObject variables) {
    }
}
