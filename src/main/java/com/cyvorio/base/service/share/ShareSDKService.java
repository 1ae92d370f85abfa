/*
 * Every channel method funnels into share, which builds one plain-text ACTION_SEND intent and pins
 * it to the channel's package when an app there can take it. Otherwise it falls back to a chooser.
 * The listener may be null.
 */
package com.cyvorio.base.service.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * 分享：分享 SDK 不可用，用系统的分享（ACTION_SEND）把标题、描述与链接发给渠道的应用，
 * 渠道的应用没有安装时让用户选择。交给系统分享后回调 onComplete，无法分享时回调 onError。
 */
public class ShareSDKService implements ShareService {
    /**
     * Target package per channel. Two pairs of channels share a package, so each pair opens the
     * same app; OTHER has none, so it always goes through the chooser.
     */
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
        // The package is kept only if some activity in it resolves the intent; otherwise it is
        // cleared, so the chooser lets the user pick any app.
        if (channel.packageName != null) {
            intent.setPackage(channel.packageName);
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        try {
            activity.startActivity(intent.getPackage() != null ? intent : Intent.createChooser(intent, content.getTitle()));
            // onComplete follows as soon as startActivity returns, before the target app has done
            // anything with the content.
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
    public void shareToWechat(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WECHAT);
    }

    @Override
    public void shareToWechatMoments(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.MOMENTS);
    }

    @Override
    public void shareToQQ(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QQ);
    }

    @Override
    public void shareToQZone(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.QZONE);
    }

    @Override
    public void shareToDingding(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.DINGDING);
    }

    @Override
    public void shareToWeibo(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.WEIBO);
    }

    @Override
    public void shareToOther(FragmentActivity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, Channel.OTHER);
    }
}
