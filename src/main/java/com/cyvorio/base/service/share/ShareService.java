package com.cyvorio.base.service.share;

import android.support.v4.app.FragmentActivity;

import com.solsabex.framework.service.BaseService;

/**
 * 分享服务（"service_share"）：每个渠道有多个同义的方法名。a 至 e 依次为微信、朋友圈、QQ、QQ空间、钉钉。
 */
public interface ShareService extends BaseService {
    void shareToWechat(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWechatMoments(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQQ(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQZone(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToDingding(FragmentActivity activity, ShareContent content, ShareListener listener);

    // WEIBO
    void shareToWeibo(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToOther(FragmentActivity activity, ShareContent content, ShareListener listener);
}
