/*
 * Keeps a manual value and its maximum, syncs them from a server on a background handler thread
 * and, between syncs, steps the value up locally until it reaches the maximum. syncManual starts a
 * chain of handler messages: an online message posts the request and, on success, schedules an
 * offline message. The offline message raises the value by manualStep and reschedules itself every
 * intervalMinutes. Every change, whether from setManualValue, a sync or a local step, is pushed to
 * the ManualObserver while holding this object's lock.
 */
package com.cyvorio.rc.commons.services.Manual;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ManualServiceImpl implements ManualService {

    private ManualObserver observer = new ManualObserver();

    private Handler handler = null;
    private static final int MSG_TYPE_SYNC_ONLINE = 1;
    private static final int MSG_TYPE_SYNC_OFFLINE = 2;

    /**
     * Local state starts at 0 of 100 until a sync succeeds; each offline tick adds manualStep (1),
     * and intervalMinutes (5) gives a tick delay of 5 * 60 * 1000 = 300000 ms.
     */
    private int manualValue = 0;
    private int maxManualValue = 100;
    private int manualStep = 1;
    private int intervalMinutes = 5;

    /**
     * Starts a dedicated HandlerThread whose looper runs handleSyncMessage, so the blocking
     * network post never runs on the caller's thread.
     */
    public ManualServiceImpl(){
        HandlerThread syncPowerThread = new HandlerThread("syncManualThread");
        syncPowerThread.start();
        handler = new Handler(syncPowerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleSyncMessage(msg);
            }
        };
    }

    @Override
    public void releaseAll() {
    }

    /**
     * Overwrites the value without clamping it to maxManualValue and notifies listeners on the
     * caller's thread; synchronized so it shares a lock with the sync and offline-step blocks.
     */
    @Override
    public synchronized void setManualValue(int value){
        this.manualValue = value;
        getObserver().dispatchManualValueChanged(manualValue, maxManualValue);
    }

    @Override
    public void syncManual() {
        // Cancels both pending message types before sending an immediate online sync, so repeated
        // calls leave a single chain running instead of several overlapping timers.
        if(handler != null){
            handler.removeMessages(MSG_TYPE_SYNC_OFFLINE);
            handler.removeMessages(MSG_TYPE_SYNC_ONLINE);
            handler.sendEmptyMessage(MSG_TYPE_SYNC_ONLINE);
        }
    }

    @Override
    public int getManualValue(){
        return manualValue;
    }

    @Override
    public int getMaxManualValue(){
        return maxManualValue;
    }

    public ManualObserver getObserver(){
        return observer;
    }

    private void handleSyncMessage(Message msg){
        switch (msg.what){
            case MSG_TYPE_SYNC_ONLINE:
                // Without a network no message is rescheduled, so the chain ends here until
                // syncManual is called again.
                if(NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())){
                    String url = CommonOnlineServices.getPowerUpdateUrl();
                    JSONObject jsonObj = null;
                    // If building the parameters throws, jsonObj may stay null and the "data"
                    // parameter is then sent as an empty string.
                    try {
                        jsonObj = CommonOnlineServices.buildCommonJsonParams();
                        jsonObj.put("transaction", "updateManual");
                        jsonObj.put("token", BaseApp.getUserInfo().token);
                    } catch (Exception e) {
                    }

                    List<KeyValuePair> params = new ArrayList<KeyValuePair>();
                    params.add(new KeyValuePair("data", (jsonObj != null ? jsonObj.toString() : "")));

                    DataAcquirer<OnlineManualInfo> dataAcquirer = new DataAcquirer<OnlineManualInfo>();
                    // Blocking POST on the handler thread; the response is parsed into a fresh
                    // OnlineManualInfo.
                    OnlineManualInfo result = dataAcquirer.post(
                             url, null, params, new OnlineManualInfo()
                    );
                    // Success replaces both value and maximum with the server's numbers and
                    // switches the chain to local offline ticks; failure retries the online sync
                    // after 30000 ms.
                    if(result.isAvailable()){
                        synchronized (this) {
                            manualValue  = result.value;
                            maxManualValue = result.maxValue;
                            //同步成功
                            getObserver().dispatchManualValueChanged(manualValue, maxManualValue);
                        }
                        //分钟同步一次
                        Message send = handler.obtainMessage(MSG_TYPE_SYNC_OFFLINE);
                        handler.sendMessageDelayed(send, intervalMinutes * 60 * 1000);
                    } else{
                        //同步失败，30s后重试
                        Message send = handler.obtainMessage(MSG_TYPE_SYNC_ONLINE);
                        handler.sendMessageDelayed(send, (30 * 1000));
                    }
                }
                break;

            case MSG_TYPE_SYNC_OFFLINE:
                //离线逻辑
                synchronized (this) {
                    // Steps only while below the maximum and clamps any overshoot: with value 99,
                    // max 100 and step 1 the value becomes 100; at 100 it stays 100, but listeners
                    // are still notified on each tick.
                    if(manualValue < maxManualValue){
                        manualValue += manualStep;
                        if(manualValue > maxManualValue){
                            manualValue = maxManualValue;
                        }
                    }
                    getObserver().dispatchManualValueChanged(manualValue, maxManualValue);
                }
                //分钟同步一次
                Message message = handler.obtainMessage(MSG_TYPE_SYNC_OFFLINE);
                // The offline tick reschedules itself indefinitely; only syncManual removes it and
                // returns the chain to the online path.
                handler.sendMessageDelayed(message, intervalMinutes * 60 * 1000);
                break;
        }

    }

}
