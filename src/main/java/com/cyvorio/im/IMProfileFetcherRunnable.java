/*
 * Fetches one profile over the network and reports the outcome through a callback. The constructor
 * resolves the IM service from the application context. run is meant for a worker thread: it
 * builds the profile URL, downloads and parses the response into OnlineIMProfileInfo, and then
 * posts either onSuccess or onError to the UI thread.
 */
package com.cyvorio.im;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.OnlineIMProfileInfo;

public class IMProfileFetcherRunnable implements Runnable {

    private String profileId;
    private IMProfileFetcherCallback callback;

    private IMService imService;

    public IMProfileFetcherRunnable(String profileId, IMProfileFetcherCallback callback) {
        this.profileId = profileId;
        this.callback = callback;
        // If nothing is registered under this name, imService is null and run fails at
        // getProfileUrl.
        imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
    }

    @Override
    public void run() {
        String url = imService.getProfileUrl(profileId);
        final OnlineIMProfileInfo profileInfo = new DataAcquirer<OnlineIMProfileInfo>()
                .get(url, new OnlineIMProfileInfo());
        // An available response can still lack the requested id, for example a reply listing only
        // other users, and that case is reported as an error just like an unavailable response.
        if (profileInfo.isAvailable()) {
            if (!profileInfo.profiles.containsKey(profileId)) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            } else {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // profileInfo is final so the posted task can read it after run returns,
                        // and callback is called without a null check, so it must be set.
                        callback.onSuccess(profileInfo.profiles.get(profileId));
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
