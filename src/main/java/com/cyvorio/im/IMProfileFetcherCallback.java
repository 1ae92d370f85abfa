/*
 * Receives either a fetched IMProfile or a failure that carries no details.
 */
package com.cyvorio.im;

import com.cyvorio.im.database.IMProfile;

/**
 * 用户或群资料的获取结果
 */
public interface IMProfileFetcherCallback {
    void onSuccess(IMProfile profile);

    void onError();
}
