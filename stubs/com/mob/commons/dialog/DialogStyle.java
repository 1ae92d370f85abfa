// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the look of its consent dialog; unset
// values keep the layout's own.
package com.mob.commons.dialog;

public class DialogStyle {
    public int getTitleTextSize() {
        return 0;
    }

    public String getTitle() {
        return null;
    }

    public String getContent() {
        return null;
    }

    public String getAcceptText() {
        return null;
    }

    public String getRejectText() {
        return null;
    }

    public int getBackgroundColorRes() {
        return 0;
    }

    public String getBackgroundColor() {
        return null;
    }

    public int getAcceptBackgroundColorRes() {
        return 0;
    }

    public String getAcceptBackgroundColor() {
        return null;
    }

    public int getRejectBackgroundColorRes() {
        return 0;
    }

    public String getRejectBackgroundColor() {
        return null;
    }
}
