/*
 * Shows a profile's nickname in a TextView, wrapped by prefix and suffix, after saving the profile
 * to the shared cache and table. The text is set on the UI thread.
 */
package com.cyvorio.im;

import android.text.TextUtils;
import android.widget.TextView;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.IMProfile;

class IMProfileFetcherTextCallback implements IMProfileFetcherCallback {

    IMProfileFetcher fetcher;
    TextView textView;
    String prefix;
    String fallback;
    String suffix;

    @Override
    public void onSuccess(final IMProfile profile) {
        IMProfileFetcher.profileCache.put(profile.userId, profile);
        fetcher.profileTable.replaceProfile(profile);
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (textView != null) {
                    // A null or empty nickname falls back, so prefix "To: ", nickname "", fallback
                    // "Guest" and suffix "!" give "To: Guest!". An unset prefix or suffix is
                    // concatenated as the text "null".
                    if (!TextUtils.isEmpty(profile.nickname)) {
                        textView.setText(prefix + profile.nickname + suffix);
                    } else {
                        textView.setText(prefix + fallback + suffix);
                    }
                }
            }
        });
    }

    @Override
    public void onError() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (textView != null) {
                    // Errors show the fallback text but leave the cache and table untouched.
                    textView.setText(prefix + fallback + suffix);
                }
            }
        });
    }

}
