/*
 * Turns push broadcasts into system notifications, choosing a path by the intent action. The
 * "com.jens.base.service.push" action carries its JSON in the msg extra, and the
 * "action_native_push" action carries it in the message extra. Both paths read title, content and
 * headPhoto, wrap the object in a PushInfoItem and load the headPhoto image. Once loading
 * completes, they post the notification through UiThreadHandler. The two branches differ only in
 * the extra name and in how the notification id is chosen.
 */
package com.cyvorio.rc.teacher.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.beans.push.PushInfoItem;
import com.cyvorio.rc.teacher.modules.utils.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the null check, so the agent sees every broadcast, including a null intent.
        VdsAgent.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        // Any other action, or a null action, matches neither branch and is ignored.
        String action = intent.getAction();
        if ("com.jens.base.service.push".equals(action)) {
            String msg = intent.getStringExtra("msg");
            // An empty or missing msg extra skips this action without a notification.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    final String title = jsonObject.optString("title");
                    final String content = jsonObject.optString("content");
                    String headPhoto = jsonObject.optString("headPhoto");
                    final PushInfoItem pushInfoItem = new PushInfoItem<>(jsonObject);
                    // The title, content and item are captured as finals because the notification
                    // is only built inside this asynchronous callback.
                    ImageFetcher.getInstance().loadImage(headPhoto, null, new ImageLoaderListener() {
                        @Override
                        public void onLoadComplete(String url, final Bitmap bitmap, Object obj) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Here the id comes from the PushInfoItem's hashCode rather
                                    // than from pushId as in the native-push branch.
                                    NotificationUtils.showNotification(pushInfoItem != null ? pushInfoItem.hashCode() : 0,
                                            title, content, bitmap, pushInfoItem);
                                }
                            });
                        }

                        // Progress is ignored, since only completion leads to the notification.
                        @Override
                        public void onProgressUpdate(String url, View targetView, int current, int fileSize) {

                        }
                    });
                } catch (JSONException e) {
                    // Malformed JSON in msg is printed, and nothing is shown.
                    e.printStackTrace();
                }
            }
        } else if ("action_native_push".equals(action)) {
            // Handled as in BoxNativePushReceiver, reading the message extra instead of msg.
            String data = intent.getStringExtra("message");
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String title = jsonObject.optString("title");
                    final String content = jsonObject.optString("content");
                    String headPhoto = jsonObject.optString("headPhoto");
                    final PushInfoItem pushInfoItem = new PushInfoItem<>(jsonObject);
                    ImageFetcher.getInstance().loadImage(headPhoto, null, new ImageLoaderListener() {
                        @Override
                        public void onLoadComplete(String url, final Bitmap bitmap, Object obj) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Pushes whose pushId maps to the same id overwrite each
                                    // other's notification.
                                    NotificationUtils.showNotification(MathUtils.parseInt((String)pushInfoItem.pushId),
                                            title, content, bitmap, pushInfoItem);
                                }
                            });
                        }

                        @Override
                        public void onProgressUpdate(String url, View targetView, int current, int fileSize) {

                        }
                    });
                } catch (JSONException e) {
                    // Malformed JSON in message is printed, and the broadcast is dropped.
                    e.printStackTrace();
                }
            }
        }
    }
}
