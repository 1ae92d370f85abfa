/*
 * Every callback has an empty default, so implementers override only the outcomes they need;
 * ShareSDKService passes a null platform and action 0.
 */
package com.cyvorio.base.service.share;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * 分享结果
 */
public interface ShareListener {

    default void onComplete(Platform platform, int action, HashMap<String, Object> result) {
    }

    default void onError(Platform platform, int action, Throwable throwable) {
    }

    default void onCancel(Platform platform, int action) {
    }
}
