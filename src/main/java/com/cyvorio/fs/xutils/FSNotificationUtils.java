/*
 * Builds and posts system notifications and later updates or cancels them by id. Both
 * createNotification and showNotification call createBuilder, which on Android O and later first
 * registers the channel, then configures either an ongoing custom-layout notification or a
 * standard auto-cancel notification with big text and an optional tap target. The notification is
 * then posted with the caller's id and reported to VdsAgent. updateProgressNotification edits the
 * returned notification's content view and reposts it under the same id, so the progress layout's
 * ids must exist in that view.
 */
package com.cyvorio.fs.xutils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;

public class FSNotificationUtils {

    /**
     * Filled lazily by getNotificationManager. showNotification and cancelNotification look the
     * service up directly instead of using this cache.
     */
    private static NotificationManager notificationManager;

    private static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) BaseApp.getAppContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Uses channel cyvorio.fs with no title, text or bitmap. The non-null remoteViews selects the
     * ongoing custom layout. The notification is also posted.
     */
    public static Notification createNotification(String pushClass, int notificationId, int iconResId, RemoteViews remoteViews) {
        return showNotification(pushClass, notificationId, "cyvorio.fs", null, null, iconResId, null, remoteViews);
    }

    /**
     * Posting with an id that is already showing replaces that notification in place. The built
     * Notification is returned so that progress updates can modify and repost it.
     */
    public static Notification showNotification(String pushClass, int notificationId, String channelId, String title, String text, int iconResId, Bitmap bitmap, RemoteViews remoteViews) {
        NotificationManager mNotificationManager = (NotificationManager) BaseApp.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = createBuilder(pushClass, title, text, channelId, iconResId, bitmap, remoteViews);
        Notification push = builder.build();

        try {
            String manufacturer = Build.MANUFACTURER;
            if ("Xiaomi".equals(manufacturer)) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        mNotificationManager.notify(notificationId, push);
        VdsAgent.onNotify(mNotificationManager, notificationId, push);
        return push;
    }

    /**
     * 创建通知Builder
     */
    private static NotificationCompat.Builder createBuilder(String clazz, String title, String text, String channelId, int iconResId, Bitmap bitmap, RemoteViews remoteViews) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's user-visible name is the app's package name. If a channel with this id
            // already exists, the system keeps most of its existing settings.
            NotificationChannel mChannel = new NotificationChannel(channelId, BaseApp.getAppContext().getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            //是否绕过请勿打扰模式
            mChannel.canBypassDnd();
            //闪光
            mChannel.enableLights(true);
            // Hides the notification entirely on a secure lock screen for this channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setLightColor(Color.RED);
            //是否允许显示通知标志
            mChannel.canShowBadge();
            //是否允许震动
            mChannel.enableVibration(true);
            // A null sound makes the channel silent even though vibration and lights are enabled.
            mChannel.setSound(null, null);
            //获取通知渠道组
            mChannel.getGroup();
            // 请勿打扰模式
            mChannel.setBypassDnd(true);
            // 震动
            mChannel.setVibrationPattern(new long[]{100, 100, 200});
            mChannel.shouldShowLights();
            getNotificationManager().createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApp.getAppContext(), channelId);

        // With remoteViews present, the caller's icon and custom layout are used, and the
        // notification is ongoing at maximum priority, so the user cannot swipe it away. Title,
        // text, bitmap and clazz are ignored on this path.
        if (remoteViews != null) {
            builder.setOngoing(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setSmallIcon(iconResId);
            builder.setCustomContentView(remoteViews);
            if (Build.VERSION.SDK_INT >= 16) {
            }
        } else {
            // Without a custom view, the small icon is always the launcher icon, and iconResId is
            // not used.
            builder.setSmallIcon(R.drawable.ic_launcher);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(), R.drawable.ic_launcher));
            }
            builder.setTicker(title);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);

            // clazz is resolved by name through reflection. If the class is not found, the
            // notification is still built, just without a tap action.
            if (!TextUtils.isEmpty(clazz)) {
                try {
                    Class<?> pushClazz = Class.forName(clazz);
                    Intent pushIntent = new Intent(BaseApp.getAppContext(), pushClazz);
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pushIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Context context = BaseApp.getAppContext();
                    // The cast binds before the modulo, so the millisecond time is truncated to an
                    // int first and the result can be negative, ranging from -999999 to 999999. A
                    // different code on each call keeps earlier notifications' PendingIntents from
                    // being replaced by FLAG_UPDATE_CURRENT.
                    int rCode = (int) System.currentTimeMillis() % 1000000;
                    VdsAgent.onPendingIntentGetActivityShortBefore(context, rCode, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, rCode,
                            pushIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    VdsAgent.onPendingIntentGetActivityShortAfter(context, rCode, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT, resultPendingIntent);
                    builder.setContentIntent(resultPendingIntent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }


    /**
     * progress is drawn against a maximum of 100, and the label reads, for example, "3 / 10". A
     * null notification does nothing. Otherwise its contentView must contain progress_bar and
     * tv_total_progress, and it is reposted under the same id.
     */
    public static void updateProgressNotification(int id, Notification notification, int progress,
                                                  int finishCount, int totalCount) {
        if (notification != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
                notification.contentView.setTextViewText(R.id.tv_total_progress, finishCount + " / " + totalCount);
            } else {
                notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
                notification.contentView.setTextViewText(R.id.tv_total_progress, finishCount + " / " + totalCount);
            }
            NotificationManager nm = getNotificationManager();
            nm.notify(id, notification);
            VdsAgent.onNotify(nm, id, notification);
        }
    }

    /**
     * Removes the notification posted under notifyId, and does nothing if none is showing.
     */
    public static void cancelNotification(int notifyId) {
        NotificationManager notificationManager = (NotificationManager) BaseApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }
}
