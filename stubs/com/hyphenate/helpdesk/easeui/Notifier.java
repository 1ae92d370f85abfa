// Stand-in for the Hyphenate help desk UI kit's Notifier. Notes that a help desk message came; sound and
// vibration are device effects, not made here.
package com.hyphenate.helpdesk.easeui;

import android.content.Intent;

import com.hyphenate.chat.Message;

public class Notifier {

    public interface NotificationInfoProvider {
        String getDisplayedText(Message message);

        String getLatestText(Message message, int fromUsersNum, int messageNum);

        String getTitle(Message message);

        int getSmallIcon(Message message);

        Intent getLaunchIntent(Message message);
    }

    private NotificationInfoProvider notificationInfoProvider;
    private volatile boolean hasNotification;

    public void setNotificationInfoProvider(NotificationInfoProvider provider) {
        this.notificationInfoProvider = provider;
    }

    void onNewMsg(Message message) {
        hasNotification = true;
    }

    public void viberateAndPlayTone(Message message) {
    }

    public boolean hasNotification() {
        return hasNotification;
    }
}
