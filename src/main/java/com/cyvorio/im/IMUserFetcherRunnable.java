/*
 * Fetches one user's profile for an IMProfileFetcherCallback. run makes a synchronous DataAcquirer
 * request to the URL from the IM service's getProfileUrl, then posts the result to the UI thread.
 */
package com.cyvorio.im;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.bean.OnlineIMUserInfo;

public class IMUserFetcherRunnable implements Runnable {

    private String userId;
    private IMProfileFetcherCallback callback;
    private IMService imService;

    public IMUserFetcherRunnable(String userId, IMProfileFetcherCallback callback) {
        this.userId = userId;
        this.callback = callback;
        imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
    }

    @Override
    public void run() {
        final String url = imService.getProfileUrl(userId);
        DataAcquirer dataAcquirer = new DataAcquirer();
        final OnlineIMUserInfo info = (OnlineIMUserInfo)dataAcquirer.get(url,new OnlineIMUserInfo());
        // onSuccess runs only when the response is available and carries a profile. Both other
        // outcomes post onError, so the callback gets a single call on the UI thread.
        if (info.isAvailable()) {
            if(info.profile != null){
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(info.profile);
                    }
                });
            } else {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        } else {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
