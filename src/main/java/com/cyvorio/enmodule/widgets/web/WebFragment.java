/*
 * Hosts a hybrid web view set up from fragment arguments: title, title color, URL, optional
 * background song and audio flags. onCreateViewImpl builds the title bar, wraps the web view
 * client, appends a token to app-server URLs and loads the page. Load errors put up a retry view,
 * and showContent keeps it there while the initial URL is the one that failed. Payment broadcasts
 * reaching onFriendsDataChange become calls to the page's JavaScript callbacks. On finish,
 * background audio is restored depending on flags read at creation.
 */
package com.cyvorio.enmodule.widgets.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.app.widget.WebViewClientWrapper;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.BaseWebViewFragment;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

@Scene("web")
public class WebFragment extends BaseWebViewFragment {

    public String mTitle;
    public int mTitleColor;
    public String mWebUrl;
    public BoxTitleBar mTitleBar;
    public HybirdWebView mWebView;

    public String mFailingUrl;

    public String mSong;

    public boolean mIsPreviousPlayBGM = true;
    public boolean mIsPreviousWeb = false;
    public boolean mIsGraded = false;
    public boolean mFromNpss = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments the fragment stays slideable; otherwise "slidable" defaults to true
        // and the payment source defaults to 3.
        if (getArguments() != null) {
            setSlideable(getArguments().getBoolean("slidable", true));
            mFrom = getArguments().getInt("payment_come_from", 3);
            mFromNpss = getArguments().getBoolean("from_npss");
        } else {
            setSlideable(true);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // With no arguments no view is built and mWebView stays null, which the lifecycle methods
        // below check for.
        if (getArguments() == null)
            return null;

        mTitle = getArguments().getString("title");
        mTitleColor = getArguments().getInt("titleColor");
        mWebUrl = getArguments().getString("weburl");
        mSong = getArguments().getString("song");
        // getBoolean defaults to false, so arguments without "isPlayBGM" replace the field's
        // initial true with false, which changes what resumeSound does.
        mIsPreviousPlayBGM = getArguments().getBoolean("isPlayBGM");
        mIsPreviousWeb = getArguments().getBoolean("isPreviousWeb");
        mIsGraded = getArguments().getBoolean("isGraded");

        if (!TextUtils.isEmpty(mSong)) {
            getUIFragmentHelper().setBgAudio(mSong, true);
        }

        // A URL carrying hideTitleBar=true blanks the title, so the branch below hides the bar.
        if (mWebUrl != null && mWebUrl.contains("hideTitleBar=true")) {
            mTitle = "";
        }

        if (!TextUtils.isEmpty(mTitle)) {
            getTitleBar().setTitleVisible(true);
            getTitleBar().setTitle(mTitle);
            // getInt returns 0 when "titleColor" is absent, so 0 means the bar keeps its own
            // background color.
            if (mTitleColor != 0) {
                getUIFragmentHelper().getTitleBar().setTitleBgColor(mTitleColor);
            }
            getUIFragmentHelper().getTitleBar().setTitleMoreEnable(true);
        } else {
            getTitleBar().setTitleVisible(false);
        }

        mWebView = new HybirdWebView(getActivity());
        if (TextUtils.isEmpty(mWebUrl)) {
            // Subclasses supply a URL by overriding getPageUrl; this base version returns null.
            mWebUrl = getPageUrl();
        }
        setWebView(mWebView);
        mWebView.setWebViewClient(new WebViewClientWrapper(mWebViewClient) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Hiding the bar does not consume the navigation; it still falls through to the
                // wrapped client.
                if (url.contains("hideTitleBar=true")) {
                    getTitleBar().setTitleVisible(false);
                } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    // Dial failures are swallowed, and the tel: URL is reported as handled either
                    // way, so the web view does not load it.
                    try {
                        Intent intent = new Intent("android.intent.action.DIAL");
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // A token is added only outside the from_npss flow, only when none is present and only for
        // URLs the app-server check accepts. For example, ".../page" becomes ".../page?token=T"
        // and ".../page?a=1" becomes ".../page?a=1&token=T".
        if (!mFromNpss && !TextUtils.isEmpty(mWebUrl) && !mWebUrl.contains("token=") && CommonOnlineServices.isAppServerUrl(mWebUrl)) {
            if (mWebUrl.contains("?")) {
                mWebUrl = mWebUrl + "&token=" + EnUtils.getToken();
            } else {
                mWebUrl = mWebUrl + "?token=" + EnUtils.getToken();
            }
        }
        mWebView.loadUrl(mWebUrl);
        mWebView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        return mWebView;
    }

    public String getPageUrl() {
        return null;
    }

    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onResumeImpl() {
        super.onResumeImpl();
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onResume();
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onPauseImpl() {
        super.onPauseImpl();
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        resumeSound();
    }

    /**
     * Audio resumes unless the previous screen was a web page without background audio. Only
     * isPreviousWeb true together with isPlayBGM false skips the resume.
     */
    public void resumeSound() {
        if (!mIsPreviousWeb || mIsPreviousPlayBGM)
            getUIFragmentHelper().resumeBgAudio();
    }

    @Override
    public void showContent() {
        // Only the initial URL is compared, so a failure on a page reached later does not block
        // showContent.
        if (mWebUrl != null && mWebUrl.equals(mFailingUrl)) {
            return;
        }
        super.showContent();
    }

    @Override
    public void onError(int errorCode, String description, String url) {
        super.onError(errorCode, description, url);
        // Recording the URL keeps the error view up. The retry click clears it before reloading,
        // so the next showContent goes through.
        mFailingUrl = url;
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.empty_error, "页面加载失败", "", "点击重新加载", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                mFailingUrl = "";
                mWebView.reload();
            }
        });
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            String action = intent.getStringExtra(EnActionUtils.friendActionName);

            // Both success actions call the study card callback with "success" and "1", and only
            // if the page registered one. The other actions send a numeric code to the payment
            // callback.
            if (EnActionUtils.studyCardPaySuccessAction.equals(action) || "com.cyvorio.rc.action_web_pay_result".equals(action)) {
                if (!TextUtils.isEmpty(mStudyCardBuyCallback))
                    runJs(mStudyCardBuyCallback, "success", "1");

            } else if (TextUtils.equals(EnActionUtils.paymentResultAction, action)) {
                // The result code is passed on as text, and is 0 when the extra is missing.
                int state = intent.getIntExtra("bundle_args_pay_and_exchange_result", 0);
                runJs(mPaymentResultCallback, state + "");
            } else if (TextUtils.equals(ActionUtils.payFailAction, action)) {
                runJs(mPaymentResultCallback, "0");
            } else if (TextUtils.equals(ActionUtils.studyCardToExchangeAction, action)) {
                runJs(mPaymentResultCallback, "3");
            } else if (TextUtils.equals("com.cyvorio.rc.action_elephant_science_pay_success", action)) {
                // 小象科学课支付成功
                runJs(mPaymentResultCallback, "1");
            } else if (TextUtils.equals(ActionUtils.studyCardEnoughAction, action)) {
                runJs(mPaymentResultCallback, "2");
            }
        }
    }
}
