// Stand-in for GrowingIO's VdsAgent: the calls its build plug-in wove in after each click, show, load or notify.
// The code beside each call already does the work itself (shows the toast, loads the URL, commits the fragment),
// so these hooks only report to an analytics service that is not rebuilt here, and do nothing.
package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.Toast;

/**
 * Each hook here ignores every argument, where the GrowingIO SDK reads them to record the event;
 * none returns a value or throws, so a woven call leaves the click, show, load or fragment commit
 * that it follows unchanged.
 */
public class VdsAgent {

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void onItemClick(Object listener, View parent, View view, int position, long id) {
    }

    public static void onGroupClick(Object listener, View parent, View view, int groupPosition, long id) {
    }

    public static void handleClickResult(Object result) {
    }

    public static void onCheckedChanged(Object listener, View button, boolean checked) {
    }

    public static void onCheckedChanged(Object listener, View group, int checkedId) {
    }

    public static void onStopTrackingTouch(Object listener, View seekBar) {
    }

    public static void onProgressChangedStart(View view, int progress) {
    }

    public static void onProgressChangedEnd(View view, int progress) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {
    }

    public static void onServiceStartCommand(Object service, Intent intent, int flags, int startId) {
    }

    public static void onLocationChanged(Object listener, Location location) {
    }

    public static void showToast(Toast toast) {
    }

    public static void showDialog(Dialog dialog) {
    }

    public static void showAsDropDown(PopupWindow window, View anchor) {
    }

    public static void showAsDropDown(PopupWindow window, View anchor, int xOffset, int yOffset) {
    }

    public static void loadUrl(View webView, String url) {
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
    }

    public static void onNotify(NotificationManager manager, int id, android.app.Notification notification) {
    }

    public static void onFragmentTransactionAdd(Object transaction, Object fragment, String tag, Object result) {
    }

    public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, Object result) {
    }

    public static void onFragmentTransactionReplace(Object transaction, int containerId, Object fragment, Object result) {
    }

    public static void onFragmentShow(Object transaction, Object fragment, Object result) {
    }

    public static void onPendingIntentGetActivityShortBefore(Context context, int requestCode, Intent intent, int flags) {
    }

    public static void onPendingIntentGetActivityShortAfter(Context context, int requestCode, Intent intent, int flags, Object pendingIntent) {
    }

    public static void onPendingIntentGetBroadcastBefore(Context context, int requestCode, Intent intent, int flags) {
    }

    public static void onPendingIntentGetBroadcastAfter(Context context, int requestCode, Intent intent, int flags, Object pendingIntent) {
    }
}
