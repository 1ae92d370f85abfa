package com.cyvorio.base.service.share;

import android.support.v4.app.FragmentActivity;

import com.solsabex.framework.service.BaseService;

/**
 * 分享服务（"service_share"）：每个渠道有多个同义的方法名。a 至 e 依次为微信、朋友圈、QQ、QQ空间、钉钉。
 */
public interface ShareService extends BaseService {

    // WECHAT
    void a(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWechat(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWeChat(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWeixin(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareWeixin(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWX(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWx(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWechatFriend(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWeChatFriend(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWeixinFriend(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareFirstChannel(FragmentActivity activity, ShareContent content, ShareListener listener);

    // MOMENTS
    void b(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWechatMoments(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWeChatMoments(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToMoments(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWeChatCircle(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWXCircle(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWxCircle(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToWechatTimeline(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToFriendsCircle(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareFriendsCircle(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareSecondChannel(FragmentActivity activity, ShareContent content, ShareListener listener);

    // QQ
    void c(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQQ(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareQQ(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQQFriend(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToOtherQQChannel(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareThirdChannel(FragmentActivity activity, ShareContent content, ShareListener listener);

    // QZONE
    void d(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQZone(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQzone(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToQQZone(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareQQZone(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareFourthChannel(FragmentActivity activity, ShareContent content, ShareListener listener);

    // DINGDING
    void e(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToDingding(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToDingDing(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToDing(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareDingding(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareFifthChannel(FragmentActivity activity, ShareContent content, ShareListener listener);

    // WEIBO
    void shareToWeibo(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToTencentWeibo(FragmentActivity activity, ShareContent content, ShareListener listener);

    // OTHER
    void share(FragmentActivity activity, ShareContent content, ShareListener listener);

    void shareToOther(FragmentActivity activity, ShareContent content, ShareListener listener);
}
