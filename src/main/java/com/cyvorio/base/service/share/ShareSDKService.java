package com.cyvorio.base.service.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * 分享：分享 SDK 不可用，用系统的分享（ACTION_SEND）把标题、描述与链接发给渠道的应用，
 * 渠道的应用没有安装时让用户选择。交给系统分享后回调 onComplete，无法分享时回调 onError。
 */
public class ShareSDKService implements ShareService {

    enum Channel {
        WECHAT("com.tencent.mm"), MOMENTS("com.tencent.mm"), QQ("com.tencent.mobileqq"),
        QZONE("com.tencent.mobileqq"), DINGDING("com.alibaba.android.rimet"), WEIBO("com.sina.weibo"), OTHER(null);

        final String packageName;

        Channel(String packageName) {
            this.packageName = packageName;
        }
    }

    void share(FragmentActivity activity, ShareContent content, ShareListener listener, Channel channel) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, content.getShareText());
        if (channel.packageName != null) {
            intent.setPackage(channel.packageName);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        try {
            activity.startActivity(intent.getPackage() != null ? intent : Intent.createChooser(intent, content.getTitle()));
            if (listener != null) {
                listener.onComplete(null, 0, null);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(null, 0, e);
            }
        }
    }

    @Override
    public void releaseAll() {
    }

    @Override
    public void a(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWechat(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWeChat(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWeixin(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareWeixin(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWX(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWx(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWechatFriend(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWeChatFriend(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWeixinFriend(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareFirstChannel(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void b(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToWechatMoments(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToWeChatMoments(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToMoments(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToWeChatCircle(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToWXCircle(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToWxCircle(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToWechatTimeline(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToFriendsCircle(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareFriendsCircle(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareSecondChannel(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void c(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QQ);
    }

    @Override
    public void shareToQQ(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QQ);
    }

    @Override
    public void shareQQ(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QQ);
    }

    @Override
    public void shareToQQFriend(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QQ);
    }

    @Override
    public void shareToOtherQQChannel(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QQ);
    }

    @Override
    public void shareThirdChannel(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QQ);
    }

    @Override
    public void d(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QZONE);
    }

    @Override
    public void shareToQZone(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QZONE);
    }

    @Override
    public void shareToQzone(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QZONE);
    }

    @Override
    public void shareToQQZone(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QZONE);
    }

    @Override
    public void shareQQZone(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QZONE);
    }

    @Override
    public void shareFourthChannel(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QZONE);
    }

    @Override
    public void e(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.DINGDING);
    }

    @Override
    public void shareToDingding(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.DINGDING);
    }

    @Override
    public void shareToDingDing(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.DINGDING);
    }

    @Override
    public void shareToDing(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.DINGDING);
    }

    @Override
    public void shareDingding(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.DINGDING);
    }

    @Override
    public void shareFifthChannel(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.DINGDING);
    }

    @Override
    public void shareToWeibo(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WEIBO);
    }

    @Override
    public void shareToTencentWeibo(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WEIBO);
    }

    @Override
    public void share(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.OTHER);
    }

    @Override
    public void shareToOther(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.OTHER);
    }
}
