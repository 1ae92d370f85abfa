/*
 * Declares one share method per target app plus shareToOther. Each takes the activity to start
 * from, the content and a listener, which ShareSDKService allows to be null.
 */
package com.cyvorio.base.service.share;

import android.support.v4.app.FragmentActivity;

import com.solsabex.framework.service.BaseService;

/**
 * 分享服务（"service_share"）：每个渠道一个方法。
 */
public interface ShareService extends BaseService {
    void shareToWechat(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWechatMoments(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQQ(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQZone(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToDingding(FragmentActivity activity, ShareContent content, ShareListener listener);

    // WEIBO
    void shareToWeibo(FragmentActivity activity, ShareContent content, ShareListener listener);

    /**
     * There is no fixed target app here, so ShareSDKService always shows a chooser.
     */
    void shareToOther(FragmentActivity activity, ShareContent content, ShareListener listener);
}
