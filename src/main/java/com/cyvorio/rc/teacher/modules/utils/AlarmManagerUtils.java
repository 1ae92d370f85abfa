/*
 * Schedules and cancels local push alarms that fire a broadcast with the action action_native_push
 * carrying a JSON message. Alarms are told apart by requestCode, so scheduling and cancelling the
 * same alarm must use the same code.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * @des 安排本地推送闹钟
 */
public class AlarmManagerUtils {

    /**
     * 安排闹钟
     * @param triggerTime 闹钟触发时间
     * @param requestCode 用来标识是哪个闹钟，可以通过requestCode取消
     * @param message 要推送的信息
     */
    public static void scheduleAlarm(Context context,long triggerTime, int requestCode,JSONObject message){

        // triggerTime is wall-clock milliseconds since the epoch. A time that has already passed
        // is logged and dropped without scheduling.
        if(triggerTime < System.currentTimeMillis()){
            LogUtil.d("AlarmManagerUtils","考试时间不能小于当前时间");
            return;
        }

        AlarmManager manager = (AlarmManager) BaseApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("action_native_push");
        intent.putExtra("message",message.toString());

        // The Calendar round trip returns triggerTime unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(triggerTime);

        Context appContext = context.getApplicationContext();
        VdsAgent.onPendingIntentGetBroadcastBefore(appContext, requestCode, intent, 0);
        // Without FLAG_UPDATE_CURRENT, an existing PendingIntent for the same requestCode and action
        // comes back unchanged. While one exists, it keeps its first message extra. Targeting S+ needs
        // FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        VdsAgent.onPendingIntentGetBroadcastAfter(appContext, requestCode, intent, 0, pendingIntent);

        // From KitKat on, set is inexact, so setExact keeps the requested time. RTC doesn't wake a
        // sleeping device, so delivery waits for the next wake-up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        } else {
            manager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * 取消闹钟
     * @param requestCode 用来标识是哪个闹钟，可以通过requestCode取消
     */
    public static void cancelAlarm(Context context,int requestCode){
        AlarmManager manager = (AlarmManager) BaseApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
        // Intent matching ignores extras, so this bare intent with the same action and requestCode
        // matches the scheduled one.
        Intent intent = new Intent("action_native_push");
        Context appContext = context.getApplicationContext();
        VdsAgent.onPendingIntentGetBroadcastBefore(appContext, requestCode, intent, 0);
        PendingIntent op = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
        VdsAgent.onPendingIntentGetBroadcastAfter(appContext, requestCode, intent, 0, op);
        if(op!=null){
            manager.cancel(op);
        }
    }
}
