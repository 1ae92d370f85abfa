/*
 * Runs dialog lookups and dialog-event reports on a new plain Thread for each call. fetchDialog
 * builds the details URL from the key and fetches an OnlineDialogInfo. Only when that result is
 * available does it hand the callback to UiThreadHandler. postDialogEvent sends the status code
 * and ignores the response.
 */
package com.cyvorio.rc.teacher.modules.services.dialog;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;

public class DialogServiceImpl implements DialogService {

    @Override
    public void fetchDialog(final String key, final DialogDetailsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a null callback the thread still starts but makes no request.
                if (callback != null) {
                    String url = OnlineServices.getDialogDetailsUrl("" + key);
                    DataAcquirer<OnlineDialogInfo> acquirer = new DataAcquirer<OnlineDialogInfo>();
                    final OnlineDialogInfo dialogInfo = acquirer.get(url, new OnlineDialogInfo());
                    // An unavailable response is dropped without any signal, so the callback is
                    // never called and the caller learns of no failure.
                    if (dialogInfo.isAvailable()) {
                        // Delivered through UiThreadHandler.postOnUiThread instead of being called
                        // from the worker thread.
                        UiThreadHandler.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDialogDetails(dialogInfo);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void postDialogEvent(final String statuscode) {
        // Same request as OnlineConfigServiceImpl.postStatistics; the result is ignored.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = OnlineServices.getDialogEventUrl();
                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
                dataAcquirer.post(url, OnlineServices.makePostDialogEvent(statuscode), new BaseObject());
            }
        }).start();
    }

    /**
     * Nothing to release: no state is kept, and started threads are not tracked.
     */
    @Override
    public void releaseAll() {

    }
}
