/*
 * Turns a broadcast carrying a JSON push message into a system notification. The message's title,
 * content and headPhoto fields are read, the whole object is wrapped in a PushInfoItem, and the
 * headPhoto image is loaded asynchronously. The notification is posted through UiThreadHandler
 * with the loaded bitmap only when that load completes.
 */
package com.cyvorio.rc.teacher.modules.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.beans.push.PushInfoItem;
import com.cyvorio.rc.teacher.modules.utils.NotificationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxNativePushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Called before the null check, so the agent sees every delivery, even one with a null
        // intent.
        VdsAgent.onBroadcastReceiver(this, context, intent);
        if (intent == null) {
            return;
        }
        String data = intent.getStringExtra("message");
        // An absent or empty message extra ends handling here with nothing shown.
        if (!TextUtils.isEmpty(data)) {
            try {
                LogUtil.d("BoxNativePushReceiver", data);
                JSONObject jsonObject = new JSONObject(data);
                // optString yields an empty string for a missing key, so absent fields do not
                // throw.
                final String title = jsonObject.optString("title");
                final String content = jsonObject.optString("content");
                String headPhoto = jsonObject.optString("headPhoto");
                final PushInfoItem pushInfoItem = new PushInfoItem<>(jsonObject);
                // The notification waits for this callback, which is why the item and strings are
                // captured as finals before the load starts.
                ImageFetcher.getInstance().loadImage(headPhoto, null, new ImageLoaderListener() {
                    @Override
                    public void onLoadComplete(String url, final Bitmap bitmap, Object obj) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The notification id comes from the item's pushId, so pushes
                                // sharing that value replace one another.
                                NotificationUtils.showNotification(MathUtils.parseInt((String)pushInfoItem.pushId),
                                        title, content, bitmap, pushInfoItem);
                            }
                        });
                    }

                    // Progress is ignored, since only completion leads to a notification.
                    @Override
                    public void onProgressUpdate(String url, View targetView, int current, int fileSize) {

                    }
                });
            } catch (JSONException e) {
                // Malformed JSON in the message is printed and dropped, and no notification is
                // posted.
                e.printStackTrace();
            }
        }
    }
}
