/*
 * Handles the HMS push token callback: a non-empty token is registered with the chat server
 * through EMClient, and a null or empty token is only logged as a failure.
 */
package com.cyvorio.im.thirdpushreceiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.cyvorio.im.IMService;

/**
 * 华为离线推送回调receiver
 */
public class HMSPushReceiver extends PushReceiver {
    private static final String TAG = "HMSPushReceiver";

    /**
     * Token申请结果回调
     * @param context
     *            context
     * @param token
     *            对应用的token
     * @param bundle
     *            Bundle格式的扩展字段
     */
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        if(token != null && !token.equals("")) {
            // The IM service is looked up from the application context under the name service_im,
            // and its server address tells EMClient where to register the token.
            IMService imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
            EMLog.d("HWHMSPush", "register huawei hms push token success token:" + token);
            EMClient.getInstance().sendHMSPushTokenToServer(imService.getServerAddress(), token);
        }else{
            EMLog.e("HWHMSPush", "register huawei hms push token fail!");
        }
    }
}
