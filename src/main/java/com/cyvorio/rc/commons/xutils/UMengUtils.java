/*
 * Sends analytics events through MobclickAgent using BaseApp's application context, checks whether
 * the app holds a permission, and builds a JSON description of the device. getDeviceInfoJson calls
 * hasPermission before reading the telephony device ID, so the ID is read only when
 * READ_PHONE_STATE is granted. Every method is static and creates nothing that outlives the call.
 */
package com.cyvorio.rc.commons.xutils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class UMengUtils {
    private static boolean umengInitialized = false;

    public static void reportEventWithParams(String keyid,
                                             HashMap<String, String> param) {
        // The parameter map is passed to MobclickAgent unchanged.
        MobclickAgent.onEvent(BaseApp.getAppContext(), keyid, param);
    }

    public static void reportEvent(String keyid) {
        MobclickAgent.onEvent(BaseApp.getAppContext(), keyid);
    }

    /**
     * 判断是否有某项权限
     *
     * @param context
     * @param permName 权限的名字
     * @return true 有权限；false 没有权限
     */
    public static boolean hasPermission(Context context, String permName) {
        // Starts as granted; each branch below can only switch it to denied.
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // On API 23 and up, Context.checkSelfPermission is called by reflection, and any
                // failure to look it up or invoke it is treated as denied.
                Class<?> clazz = Class
                        .forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission",
                        String.class);
                int rest = (Integer) method.invoke(context, permName);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                flag = false;
            }
        } else {
            // Below API 23, the check goes to PackageManager for this app's package.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permName, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }
        }
        return flag;
    }


    public static String getDeviceInfoJson(Context context) {
        String device_id = null;
        try {
            JSONObject jsonObject = new JSONObject();
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (UMengUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                device_id = telephonyManager.getDeviceId(); // 获取智能设备唯一编号
            }
            // "mac" always holds this fixed literal. "device_id" gets the telephony ID when it is
            // non-empty, and this literal otherwise.
            String macAddress = "fe80::e646:daff:fe5e:c28";
            jsonObject.put("mac", macAddress);
            if (!TextUtils.isEmpty(device_id)) {
                macAddress = device_id;
            }
            jsonObject.put("device_id", TextUtils.isEmpty(macAddress) ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                            : macAddress
            );
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
