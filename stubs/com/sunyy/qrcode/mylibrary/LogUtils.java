// Stand-in for the QR library's LogUtils: writes to Android's log.
package com.sunyy.qrcode.mylibrary;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
