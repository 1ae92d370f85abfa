/*
 * Hosts a web page scene. It reads the title, URL, background song and several flags from its
 * arguments, sets up the title bar, and loads the URL in a HybirdWebView that it creates and
 * returns as its view. The view client hides the title bar for URLs containing hideTitleBar=true
 * and hands tel: links to the dialer, and app-server URLs get the current user id appended as a
 * token. A load error records the failing URL, so showContent keeps the error view up until the
 * retry button clears it and reloads. Payment-related friend actions are forwarded to the page's
 * payment callback as numeric strings.
 */
package com.cyvorio.chmodule.base;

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
import com.solsabex.framework.app.widget.WebChromeClientWrapper;
import com.solsabex.framework.app.widget.WebViewClientWrapper;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.Utils;

import java.io.File;

/**
 * 通用类Fragment
 */
@Scene("web")
public class WebFragment extends BaseWebViewFragment {

    public BoxTitleBar mTitleBar;
    public HybirdWebView mWebView;

    public boolean mIsGraded;
    public String mTitle;
    public int mTitleColor;
    public boolean mIsPreviousPlayBGM = true;
    public String mSong;
    public boolean mIsPreviousWeb;
    public boolean mFromNpss;
    public String mWebUrl;
    /**
     * Holds a path for a temporary jpeg under the tmp directory; a new path is generated each time
     * the view is created.
     */
    private File mTempHeadPhotoFile;
    private static final int REQCODE_CAMERA = 160;
    private static final int REQCODE_PICKER = 161;
    private CommonDialog mDialog;
    public WebChromeClientWrapper webChromeClientWrapper;
    /**
     * Set on a load error and cleared by the retry button; while it equals mWebUrl, showContent
     * does nothing.
     */
    public String mFailingUrl;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments the scene stays slideable. When the payment_come_from key is absent,
        // mFrom defaults to 3.
        if (this.getArguments() != null) {
            setSlideable(this.getArguments().getBoolean("slidable", true));
            mFrom = this.getArguments().getInt("payment_come_from", 3);
            mFromNpss = this.getArguments().getBoolean("from_npss");
        } else {
            setSlideable(true);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Without arguments no view is built and nothing is loaded.
        if (this.getArguments() == null) {
            return null;
        }
        mTitle = this.getArguments().getString("title");
        mTitleColor = this.getArguments().getInt("titleColor");
        mWebUrl = this.getArguments().getString("weburl");
        mSong = this.getArguments().getString("song");
        // getBoolean returns false when the key is absent, so the field's initial true value is
        // overwritten whenever arguments exist but lack isPlayBGM.
        mIsPreviousPlayBGM = this.getArguments().getBoolean("isPlayBGM");
        mIsPreviousWeb = this.getArguments().getBoolean("isPreviousWeb");
        mIsGraded = this.getArguments().getBoolean("isGraded");
        if (!TextUtils.isEmpty(mSong)) {
            getUIFragmentHelper().setBgAudio(mSong, true);
        }
        // A hideTitleBar=true query blanks the title, which makes the branch below hide the title
        // bar.
        if (mWebUrl != null && mWebUrl.contains("hideTitleBar=true")) {
            mTitle = "";
        }
        mTempHeadPhotoFile = getTempHeadImageFile();
        if (!TextUtils.isEmpty(mTitle)) {
            getTitleBar().setTitleVisible(true);
            getTitleBar().setTitle(mTitle);
            // A titleColor of 0, which is also what an absent key gives, keeps the bar's default
            // background.
            if (mTitleColor != 0) {
                getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(mTitleColor);
            }
            getUIFragmentHelper().getBoxTitleBar().setTitleMoreEnable(true);
        } else {
            getTitleBar().setTitleVisible(false);
        }
        mWebView = new HybirdWebView(getActivity());
        if (TextUtils.isEmpty(mWebUrl)) {
            // getPageUrl returns null in this class, so the URL stays null unless a subclass
            // overrides it.
            mWebUrl = getPageUrl();
        }
        setWebView(mWebView);
        mWebView.setWebViewClient(new WebViewClientWrapper(mWebViewClient) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A hideTitleBar URL hides the bar but still falls through to the wrapped client's
                // loading decision.
                if (url.contains("hideTitleBar=true")) {
                    getTitleBar().setTitleVisible(false);
                } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    // Returning true stops the WebView from loading the tel: URL itself. Any
                    // failure to start the dialer is ignored.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webChromeClientWrapper = new WebChromeClientWrapper(mWebChromeClient);

        mWebView.setWebChromeClient(webChromeClientWrapper);

        // The token is added only when the scene is not from npss, the URL is non-empty, has no
        // token= yet, and points at the app server. A URL ending in /page becomes /page?token=ID,
        // and one already holding ?a=1 gets &token=ID.
        if (!mFromNpss && !TextUtils.isEmpty(mWebUrl) && !mWebUrl.contains("token=") && CommonOnlineServices.isAppServerUrl(mWebUrl)) {
            if (mWebUrl.contains("?")) {
                mWebUrl += "&token=" + Utils.getCurrentUserId();
            } else {
                mWebUrl += "?token=" + Utils.getCurrentUserId();
            }
        }

        mWebView.loadUrl(mWebUrl);
        mWebView.setBackgroundColor(Color.parseColor("#f6f6f6"));
        return mWebView;
    }

    public void reload() {
        if (mWebView != null)
            mWebView.reload();
    }


    @SuppressLint("NewApi")
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // WebView.onResume and onPause exist only from API 11, which is why both calls are guarded
        // by the SDK check.
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onResume();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mWebView != null) {
            // The WebView is destroyed together with the scene's view.
            mWebView.destroy();
        }
    }

    @Override
    public void finish() {
        super.finish();
        resumeSound();
    }

    public void resumeSound() {
        // Background audio resumes unless the previous scene was a web page that was not playing
        // BGM. For example, isPreviousWeb true with isPlayBGM false skips the resume, while
        // isPreviousWeb false always resumes.
        if (!mIsPreviousWeb || mIsPreviousPlayBGM) {
            getUIFragmentHelper().resumeBgAudio();
        }
    }

    public String getPageUrl() {
        return null;
    }

    @Override
    public void showContent() {
        // The comparison uses mWebUrl, the initial URL including any appended token, so the error
        // view is kept only while that URL is the one that failed.
        if (mWebUrl != null && mWebUrl.equals(mFailingUrl)) {
            return;
        }
        super.showContent();
    }

    @Override
    public void onError(int errorCode, String description, String failingUrl) {
        super.onError(errorCode, description
                , failingUrl);
        mFailingUrl = failingUrl;
        getUIFragmentHelper().getBaseEmptyView().showEmpty(R.drawable.empty_error, "页面加载失败", "", "点击重新加载", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The failing URL is cleared before reloading so that a successful reload can show
                // the content again.
                mFailingUrl = "";
                mWebView.reload();
            }
        });
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);

        if (intent != null) {
            String strAction = intent.getStringExtra(ChActionUtils.friendAction);
            if (TextUtils.equals(ChActionUtils.paymentResultAction, strAction)) {
                // A payment result forwards the intent's integer, or 0 when it is absent. Pay
                // failure sends "0", study card enough sends "2", and study card to exchange sends
                // "3". Any other action sends nothing.
                int result = intent.getIntExtra("bundle_args_pay_and_exchange_result", 0);
                runJs(mPaymentResultCallback, result + "");
            } else if (TextUtils.equals(ActionUtils.payFailAction, strAction)) {
                runJs(mPaymentResultCallback, "0");
            } else if (TextUtils.equals(ActionUtils.studyCardEnoughAction, strAction)) {
                runJs(mPaymentResultCallback, "2");
            } else if (TextUtils.equals(ActionUtils.studyCardToExchangeAction, strAction)) {
                runJs(mPaymentResultCallback, "3");
            }
        }
    }

    @Override
    public void handleReceiveValue(boolean selectSuccess, Intent data) {
        // Only delegates to the base class.
        super.handleReceiveValue(selectSuccess, data);
    }


    private File getTempHeadImageFile() {
        // The name is the current time in milliseconds, an underscore and a random number from 0
        // to 9999, followed by .jpeg. Only a File path is built here; nothing is written to disk.
        long currentTime = System.currentTimeMillis();
        int randNum = (int) (Math.random() * 10000);
        return new File(DirContext.getTmpDir(), currentTime + "_" + randNum + ".jpeg");
    }
}
