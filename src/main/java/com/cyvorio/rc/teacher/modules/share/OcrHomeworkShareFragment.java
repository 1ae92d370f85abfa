/*
 * Shows a bottom sheet for sharing an OCR homework result to WeChat friends, WeChat Moments, QQ or
 * QQ Zone, and asks the server for share coins when the share info allows it. onCreateImpl copies
 * an OcrShareInfo from the arguments into a template ShareContent. Each click builds a per-channel
 * copy with buildShareContent, clears the fields that channel doesn't send, and hands the copy to
 * ShareService together with one shared listener. selectedChannel is set on click and read later
 * by that listener for logging. A completed share with canGetCoin above zero starts action type 2,
 * which onProcess posts to the coin URL and onGet answers with a toast and a friend refresh.
 */
package com.cyvorio.rc.teacher.modules.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homeworkCheck.MainShootFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.ShootRecordFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.HashMap;

/**
 * 作业分享页面
 */

public class OcrHomeworkShareFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Marked with AttachViewId for R.id.layout_share; showShareAnimation slides it in when the
     * view is created.
     */
    @AttachViewId(R.id.layout_share)
    private View shareLayout;
    private ShareService shareService;
    private ShareListener shareListener;
    private TextView coinNumView;
    private ShareContent shareContent;
    private OcrShareInfo shareInfo;
    /**
     * WeChat sharing mode copied from OcrShareInfo, and 2 when no info arrives. For the
     * WeChat-friend channel, onClick clears j and k when it is 1 or above 3, clears j, k and g
     * when it is 2, and clears nothing when it is 3 or at most 0. buildShareContent also uses it
     * to pick the b field.
     */
    private int wxShareType = 2;
    /**
     * Coins offered for a share. Above zero, a completed share goes to the coin request instead of
     * the listener's default completion handling.
     */
    private int canGetCoin = 0;
    /**
     * Coin hint from OcrShareInfo; a null or empty value hides the hint view.
     */
    private String shareText;
    /**
     * Channel of the latest click: 0 WeChat friend, 1 Moments, 2 QQ, 3 QQ Zone, and -1 before any
     * click. The listener reads it when the share SDK reports back.
     */
    private int selectedChannel = -1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        // Template content. Clicks copy from it through buildShareContent and never change it, so
        // each share starts from the same values.
        shareContent = new ShareContent();
        shareContent.f = "http://ssapp.example/ss/";
        shareContent.e = "学习助手";
        // With no arguments or a null share_content entry, only f and e are set, and the defaults
        // wxShareType 2 and canGetCoin 0 remain.
        if (getArguments() != null) {
            shareInfo = (OcrShareInfo) getArguments().getSerializable("share_content");
            if (shareInfo != null) {
                wxShareType = shareInfo.wxShareType;

                shareContent.d = shareInfo.title;
                shareContent.j = shareInfo.miniAppUserName;
                shareContent.k = shareInfo.miniAppPath;
                shareContent.g = shareInfo.h5ShareUrl;
                shareContent.b = shareInfo.urlImage;
                shareContent.c = shareInfo.subTitle;
                // a and g both start as h5ShareUrl; buildShareContent appends the channel to each
                // one separately.
                shareContent.a = shareInfo.h5ShareUrl;

                canGetCoin = shareInfo.canGetCoin;
                shareText = shareInfo.shareText;
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes are not applied
        // here.
        return View.inflate(getActivity(), R.layout.fragment_ocr_homework_share, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitleVisible(false);
        // Every share click calls this service, so it has to be available under service_share
        // before a channel is tapped.
        shareService = (ShareService) getSystemService("service_share");
        // One listener serves all four channels and tells them apart only through selectedChannel.
        // Its logParams map is reused, with the shareType entry overwritten on each callback.
        shareListener = new ShareListener() {
            private HashMap<String, String> logParams = new HashMap<>();

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // Logged before the branch, so ocr005 fires whether or not coins follow.
                logParams.put("shareType", selectedChannel + "");
                BoxLogUtils.logEventWithParams("ocr005", logParams, false);
                if (canGetCoin <= 0) {
                    //如果不能获得金币则走系统分享回退提示
                    ShareListener.super.onComplete(platform, i, stringObjectHashMap);
                } else {
                    //否则走服务器接口增加金币后再提示
                    loadData(2, 1);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Failure and cancel each log their own event (ocr006, ocr007) with the channel,
                // then defer to the interface default.
                logParams.put("shareType", selectedChannel + "");
                BoxLogUtils.logEventWithParams("ocr006", logParams, false);
                ShareListener.super.onError(platform, i, throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                logParams.put("shareType", selectedChannel + "");
                BoxLogUtils.logEventWithParams("ocr007", logParams, false);
                ShareListener.super.onCancel(platform, i);
            }
        };


        coinNumView = (TextView) view.findViewById(R.id.txt_share_coin_num);
        // The hint shows only for non-empty shareText. Each VdsAgent call reports the matching
        // visibility change to the GrowingIO agent.
        if (!TextUtils.isEmpty(shareText)) {
            coinNumView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) coinNumView, View.VISIBLE);
            coinNumView.setText(shareText);
        } else {
            coinNumView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) coinNumView, View.GONE);
        }

        // All five clickable views route to onClick, which switches on the view id.
        view.findViewById(R.id.layout_share_wx).setOnClickListener(this);
        view.findViewById(R.id.layout_share_wx_circle).setOnClickListener(this);
        view.findViewById(R.id.layout_share_qq).setOnClickListener(this);
        view.findViewById(R.id.layout_share_qq_zone).setOnClickListener(this);
        view.findViewById(R.id.img_back).setOnClickListener(this);

        showShareAnimation();
    }

    @Override
    public BaseObject onProcess(int actionType, int i, Object... objects) {
        // Action type 2 is the coin request started from onComplete. It posts the base parameters
        // to the share-coin URL and returns the parsed BaseObject; every other type goes to the
        // base class.
        if (actionType == 2) {
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            String url = OnlineServices.getShareCoinUrl();
            return acquirer.post(url, OnlineServices.buildBaseParams(), new BaseObject());
        }
        return super.onProcess(actionType, i, objects);
    }

    @Override
    public void onGet(int actionType, int i, BaseObject baseObject, Object... objects) {
        // Base handling runs first. The toast reads canGetCoin before it is zeroed, so a value of
        // 5 shows 5 coins.
        super.onGet(actionType, i, baseObject, objects);
        if (actionType == 2) {
            ToastUtil.showToast(getActivity(), "分享成功，获得" + canGetCoin + "金币");
            coinNumView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility((View) coinNumView, View.INVISIBLE);
            // Zeroing makes later completed shares on this page take the default path instead of
            // requesting coins again.
            canGetCoin = 0;

            // Asks the friends declared in getFriendsTags and getFriendIds to refresh with
            // action_refresh_ocr.
            Bundle bundle = new Bundle();
            bundle.putString("friend_action", "action_refresh_ocr");
            notifyFriendsDataChange(bundle);
        }
    }

    @Override
    public void onFail(int actionType, int i, BaseObject baseObject, Object... objects) {
        // A failed coin request only hides the loading view. No toast is shown and canGetCoin
        // keeps its value, so a later completed share asks again.
        LoadingView loadingView = getLoadingView();
        loadingView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) loadingView, View.GONE);
    }

    /**
     * Returns a new ShareContent for one channel and leaves originContent unchanged. g gets a
     * shareChannel parameter in one of three ways: with no '?' it starts a query, with '?' and '='
     * it is joined by '&', and with '?' but no '=' it is appended directly. With channel 1, "page"
     * becomes "page?shareChannel=1", "page?id=7" becomes "page?id=7&shareChannel=1", and "page?"
     * becomes "page?shareChannel=1". A null or empty g becomes an empty string.
     */
    public static ShareContent buildShareContent(int channel, int wxType, ShareContent originContent) {
        ShareContent shareContent = new ShareContent();
        shareContent.b = originContent.b;
        shareContent.f = originContent.f;
        shareContent.e = originContent.e;
        shareContent.d = originContent.d;
        shareContent.j = originContent.j;
        shareContent.k = originContent.k;
        shareContent.c = originContent.c;

        if (!TextUtils.isEmpty(originContent.g)) {
            if (!originContent.g.contains("?")) {
                shareContent.g = originContent.g + "?shareChannel=" + channel;
            } else if (originContent.g.contains("=")) {
                shareContent.g = originContent.g + "&shareChannel=" + channel;
            } else {
                shareContent.g = originContent.g + "shareChannel=" + channel;
            }
        } else {
            shareContent.g = "";
        }

        // a follows the same three cases as g, checked against its own value.
        if (!TextUtils.isEmpty(originContent.a)) {
            if (!originContent.a.contains("?")) {
                shareContent.a = originContent.a + "?shareChannel=" + channel;
            } else if (originContent.a.contains("=")) {
                shareContent.a = originContent.a + "&shareChannel=" + channel;
            } else {
                shareContent.a = originContent.a + "shareChannel=" + channel;
            }
        } else {
            shareContent.a = "";
        }
        //如果分享到微信
        if (channel == 0 && wxType == 3) {
            // Channel 0 with type 3 uses this fixed image, and channel 0 with type 2 keeps the
            // original b. Every other case with a non-empty original g uses the second fixed
            // image; otherwise b stays as copied. So WeChat friend with type 1 also reaches the
            // third branch.
            shareContent.b = "https://appd.example/ss/live/images/20180910175732_7752.png";
        } else if (channel == 0 && wxType == 2) {
            shareContent.b = originContent.b;
        } else if (!TextUtils.isEmpty(originContent.g)) {
            shareContent.b = "https://appd.example/ss/live/images/20180910151846_8823.png";
        }
        return shareContent;
    }

    /**
     * Each share branch sets selectedChannel before sharing so the listener logs the right
     * channel. It then builds a channel copy, logs ocr004 plus a per-channel event, and clears the
     * fields that channel doesn't send.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);

        // A fresh map for each click, unlike the listener's reused logParams.
        HashMap<String, String> countParams = new HashMap<>();

        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.layout_share_wx:
                selectedChannel = 0;
                ShareContent saveShareContent = buildShareContent(0, wxShareType, shareContent);
                countParams.put("shareType", selectedChannel + "");
                BoxLogUtils.logEventWithParams("ocr004", countParams, false);
                BoxLogUtils.logEvent("pzfx04");
                // Type 1 or above 3 clears j and k; type 2 also clears g; type 3, 0 or below keeps
                // all three.
                if (wxShareType == 1 || wxShareType > 3) {
                    saveShareContent.k = "";
                    saveShareContent.j = "";
                } else if (wxShareType == 2) {
                    saveShareContent.k = "";
                    saveShareContent.j = "";
                    saveShareContent.g = "";
                }
                shareService.shareToWechat(getActivity(), saveShareContent, shareListener);
                break;
            case R.id.layout_share_wx_circle:
                selectedChannel = 1;
                saveShareContent = buildShareContent(1, wxShareType, shareContent);
                countParams.put("shareType", selectedChannel + "");
                BoxLogUtils.logEventWithParams("ocr004", countParams, false);
                BoxLogUtils.logEvent("pzfx05");
                // Moments, QQ and QQ Zone clear j and k whatever wxShareType is, even though
                // buildShareContent still receives the type.
                saveShareContent.k = "";
                saveShareContent.j = "";
                shareService.shareToWechatMoments(getActivity(), saveShareContent, shareListener);
                break;
            case R.id.layout_share_qq:
                selectedChannel = 2;
                saveShareContent = buildShareContent(2, wxShareType, shareContent);
                countParams.put("shareType", selectedChannel + "");
                BoxLogUtils.logEventWithParams("ocr004", countParams, false);
                saveShareContent.k = "";
                saveShareContent.j = "";
                BoxLogUtils.logEvent("pzfx06");
                shareService.shareToQQ(getActivity(), saveShareContent, shareListener);
                break;
            case R.id.layout_share_qq_zone:
                selectedChannel = 3;
                saveShareContent = buildShareContent(3, wxShareType, shareContent);
                countParams.put("shareType", selectedChannel + "");
                BoxLogUtils.logEventWithParams("ocr004", countParams, false);
                saveShareContent.k = "";
                saveShareContent.j = "";
                BoxLogUtils.logEvent("pzfx07");
                shareService.shareToQZone(getActivity(), saveShareContent, shareListener);
                break;
        }
    }

    /**
     * Slides shareLayout in with slide_from_bottom; it is called from onViewCreatedImpl.
     */
    private void showShareAnimation() {
        Animation shareAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        shareLayout.startAnimation(shareAnimation);
    }

    /**
     * Declares ShootRecordFragment and MainShootFragment as friends, the targets of the refresh
     * sent from onGet.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle data) {
        return new Class[]{ShootRecordFragment.class, MainShootFragment.class};
    }


    /**
     * Returns the friend id takePhotoCorrectHomework for any data bundle.
     */
    @Override
    public String[] getFriendIds(Bundle data) {
        return new String[]{"takePhotoCorrectHomework"};
    }
}
