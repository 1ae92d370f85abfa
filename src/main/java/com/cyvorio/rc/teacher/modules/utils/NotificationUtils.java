/*
 * Posts system notifications that reopen MainActivity with a PushInfoItem attached, including one
 * built from an incoming chat message. showMessageNotification derives the title, the preview text
 * and the push item; showNotification registers the channel when needed and posts;
 * buildNotification assembles the content and the click intent. The channel id used in the builder
 * must match the one registered, or on Android 8.0 and later the notification is not shown.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.cache.IMProfileCache;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.utils.ConversationUtils;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.push.PushInfoItem;

import java.util.List;

public class NotificationUtils {
    
    /**
     * Posting with an id that is already on screen replaces that notification instead of adding
     * another.
     */
    public static void showNotification(int notificationId, String title, String content, Bitmap largeIcon, PushInfoItem pushItem) {
        NotificationCompat.Builder builder = buildNotification(title, content, largeIcon, pushItem);
        NotificationManager notificationManager = (NotificationManager) BaseApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0起通知要有它的渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("cyvorio.teacher",
                    "通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        android.app.Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
		VdsAgent.onNotify((android.app.NotificationManager) notificationManager, notificationId, notification);
    }

    private static NotificationCompat.Builder buildNotification(String title, String content, Bitmap largeIcon, PushInfoItem pushItem) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApp.getAppContext(), "cyvorio.teacher");

        builder.setSmallIcon(R.drawable.ic_launcher);
        // When no icon is supplied, the launcher drawable is decoded and used as the large icon.
        if (largeIcon == null) {
            Bitmap icon = BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(), R.drawable.ic_launcher);
            builder.setLargeIcon(icon);
        } else {
            builder.setLargeIcon(largeIcon);
        }
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // DEFAULT_ALL requests the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        // The big text style lets long content expand instead of being cut to one line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);
        builder.setStyle(bigTextStyle);

        Intent clickIntent = new Intent(BaseApp.getAppContext(), MainActivity.class);
        clickIntent.putExtra("pushItem", pushItem);
        Context context = BaseApp.getAppContext();
        // A request code that changes with each call keeps each PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification. The cast
        // applies to the millisecond value before the remainder, so the code lies strictly between
        // -1000000 and 1000000.
        int requestCode = (int) System.currentTimeMillis() % 1000000;
        VdsAgent.onPendingIntentGetActivityShortBefore(context, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
				requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        VdsAgent.onPendingIntentGetActivityShortAfter(context, requestCode, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT, pendingIntent);
        builder.setContentIntent(pendingIntent);

        return builder;
    }


    /**
     * 显示消息的通知栏
     */
    public static void showMessageNotification(IMUIMessage msg) {
        // The title is the sender's nickname as resolved by the conversation fetcher, and the body
        // starts as the message preview.
        String title = IMConversationFetcher.getInstance().getNickName(msg.getFrom());
        String body = ConversationUtils.getMessagePreview(msg);

        // isBanned is true when the conversation id matches the id of any group returned by getAllGroups().
        List<EMGroup> allGroups = EMClient.getInstance().groupManager().getAllGroups();
        boolean isBanned = false;
        for (EMGroup group : allGroups) {
            if (TextUtils.equals(msg.getConversationId(), group.getGroupId())) {
                isBanned = true;
                break;
            }
        }
        // If no profile is cached for the sender, the body is shown without a prefix.
        if (msg.getEMMessage().getChatType() == EMMessage.ChatType.GroupChat) {
            IMProfile imProfile = IMProfileCache.getInstance().getProfile(msg.getFrom());
            if (imProfile != null) {
                body = imProfile.nickname + ": " + body;
            }
        }

        // The push item carries the conversation id as pushId, so the activity opened from the
        // notification receives it in the pushItem extra.
        PushInfoItem pushInfoItem = new PushInfoItem();
        pushInfoItem.msgType = 74;
        pushInfoItem.pushId = msg.getConversationId();
        pushInfoItem.isRead = isBanned;

        // A fixed id of 1001 means each new chat notification replaces the previous one instead of
        // stacking.
        showNotification(1001, title, body, null, pushInfoItem);
    }
	
}
